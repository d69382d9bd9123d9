/*
 * Gives read access to a bundled city list stored as an SQLite file. On first use open() copies
 * the file out of the app's raw resources into the data folder, then opens it; searchCities() runs
 * a substring search over it and close() releases it. The database field stays null when opening
 * fails or after close(), and searchCities then returns an empty list because the resulting
 * exception is caught.
 */
package in.fenravo.data.db.city;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orhanobut.logger.Logger;

import in.fenravo.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CityDatabase {

    private SQLiteDatabase database;

    private Context context;

    private final int bufferSize = 10240;

    /**
     * Upper bound on the names returned by one search.
     */
    private final int maxResults = 100;

    public CityDatabase(Context context) {
        this.context = context;
    }

    public void open() {
        // The app's own data folder, /data/data/<package> on a device.
        database = openOrCopyDatabase(context.getApplicationInfo().dataDir+"/citys.db");
    }

    // Copies the bundled city database on first use, then opens it.
    private SQLiteDatabase openOrCopyDatabase(String dbfile) {
        SQLiteDatabase db = null;
        Logger.d((Object) ("openDatabase:" + dbfile));
        try {
            File file = new File(dbfile);
            if(!file.exists()) {
                // Copying to a .tmp name and renaming afterwards keeps a partly written file from
                // ever sitting at the final path, where a later open() would take it as complete.
                File tmp = new File(dbfile + ".tmp");
                InputStream is = context.getResources().openRawResource(R.raw.citys);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(tmp);
                    byte[] buffer = new byte[bufferSize];
                    int count;
                    Logger.d((Object) "openDatabase copying ......");
                    // read returns -1 at end of stream, which ends the loop.
                    while((count = is.read(buffer)) > 0)
                        fos.write(buffer,0,count);
                    fos.close();
                    fos = null;
                    if(!tmp.renameTo(file))
                        throw new IOException("rename failed");
                } finally {
                    if(fos != null) {
                        try { fos.close(); } catch(IOException ignored) { }
                    }
                    // After a successful rename the .tmp file is gone, so this delete only removes
                    // leftovers from a failed copy.
                    tmp.delete();
                    is.close();
                }
            }
            // Reached only once the file exists, so this opens the copied file rather than
            // creating an empty one.
            db = SQLiteDatabase.openOrCreateDatabase(dbfile,null);
        } catch(FileNotFoundException e){
            Logger.e("File not found");
            e.printStackTrace();
        } catch(IOException e) {
            Logger.e("IO exception");
            e.printStackTrace();
        }
        // Stays null when the copy or rename throws an IOException.
        return db;
    }

    public void close() {
        if(database != null) {
            database.close();
            database = null;
        }
    }

    public List<String> searchCities(String cityName) {
        List<String> citys = new ArrayList<String>();
        try {
            // cityName is bound as a parameter; wrapping it in % makes a substring match, so "pur"
            // matches any name containing it. A % or _ inside cityName still acts as a wildcard.
            // GROUP BY id returns one row per id.
            Cursor cursor = database.rawQuery("SELECT city_in.city_name FROM city_in WHERE city_in.city_name like ?"
                    + " GROUP BY city_in.id", new String[]{"%" + cityName + "%"});
            Logger.d((Object) ("searchCity key:" + cityName+" cursor:"+cursor));
            if(cursor != null) {
                Logger.d((Object) ("searchCity getCount:" + cursor.getCount()));
                int count = 0;
                if(cursor.moveToFirst()) {
                    // count is tested after moveToNext, so the loop stops after 100 names even
                    // when getCount() is larger; with 250 matches, 100 are returned.
                    do{
                        String citty_name = cursor.getString(cursor.getColumnIndex("city_name"));
                        count++;
                        citys.add(citty_name);
                    }while (cursor.moveToNext() && count < maxResults);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.e(e, "");
        }
        return citys;
    }
}
