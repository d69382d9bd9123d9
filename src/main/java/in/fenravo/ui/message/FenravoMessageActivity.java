/*
 * Hosts FenravoMessageFragment as the message screen, initialising SocialManager2 first and
 * reading an enter_mode extra that decides where back navigation leads.
 */
package in.fenravo.ui.message;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.home.FenravoActivity;

public class FenravoMessageActivity extends BaseActivity {
  /**
   * Read from the enter_mode extra with default 0; only the value 1 makes back navigation open
   * FenravoActivity.
   */
  private int enterMode;

  @Override protected void onCreate(Bundle savedInstanceState) {
    AppStartTrace.setLauncherActivityOnCreateTime("in.fenravo.ui.message.FenravoMessageActivity");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message);

    enterMode = this.getIntent().getIntExtra("enter_mode", 0);

    SocialManager2.getInstance().init(this);

    // Only the first creation adds the fragment; after recreation the FragmentManager restores the
    // existing one, so adding it again would stack a duplicate.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.message_activity_root, FenravoMessageFragment.newInstance())
          .commit();
    }
  }

  @Override public void onBackPressed() {
    // With enter_mode 1 the home activity starts first, then the default back handling closes this
    // one.
    if (enterMode == 1) {
      startActivity(new Intent(this, FenravoActivity.class));
    }

    super.onBackPressed();
  }

  @Override protected void onResume() {
    AppStartTrace.setLauncherActivityOnResumeTime("in.fenravo.ui.message.FenravoMessageActivity");
    super.onResume();
  }

  @Override protected void onStart() {
    AppStartTrace.setLauncherActivityOnStartTime("in.fenravo.ui.message.FenravoMessageActivity");
    super.onStart();
  }
}
