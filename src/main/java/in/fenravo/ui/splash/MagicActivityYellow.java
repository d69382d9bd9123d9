/*
 * Same as the default alias: an AliasActivity whose onCreate just defers to the base class.
 */
package in.fenravo.ui.splash;

import android.app.AliasActivity;
import android.os.Bundle;

public class MagicActivityYellow extends AliasActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
