/*
 * Static helpers over app-private storage: one JSON file holding the whole Picdump list, and a
 * directory of saved image files. saveRawData writes the list, getPicdumpsPartner reads it back
 * and deleteFile removes it, all through the same file name. The three favorites methods each list
 * the same image directory and return decoded bitmaps, absolute paths or File objects. No state is
 * kept between calls.
 */
package de.lannedor.picdumps.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DataSource {

    /**
     * Name of the file in the app's internal files directory. It is shared by save, load, init and
     * delete, so renaming it leaves earlier data unread.
     */
    private static final String FILENAME = "picdumpsV2.json";

    /**
     * Replaces the stored file with the whole list as one JSON array. Returns false on an I/O
     * error, which is printed.
     */
    public static boolean saveRawData(Context context, List<Picdump> picdumps){
        try {
            // Makes sure the file exists. MODE_PRIVATE then truncates it, so the write replaces
            // all earlier content rather than appending.
            initFileIfNeeded(context);
            FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            Gson gson = new Gson();
            // getBytes uses the platform default charset, UTF-8 on Android. This matches the
            // default-charset reader in getPicdumpsPartner.
            fos.write(gson.toJson(picdumps).getBytes());
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * Decodes every file in the image directory into a Bitmap. BitmapFactory returns null for
     * content it cannot decode, and that null is still added. A file that fails with an I/O error
     * is skipped.
     */
    public static ArrayList<Bitmap> getFavorites(Context context){
        ArrayList<Bitmap> retVal = new ArrayList<Bitmap>();
        // getDir returns the app-private directory for this name (stored on disk with an "app_"
        // prefix).
        File directory = new ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE);
        if(!directory.exists()){
            directory.mkdirs();
        }
        // listFiles guarantees no order, so positions in this list need not match those from the
        // other two listing methods.
        File[]  bitmapFiles = directory.listFiles();
        for(File f:bitmapFiles) {
            try {
                FileInputStream fis = new FileInputStream(f);
                Bitmap b = BitmapFactory.decodeStream(fis);
                fis.close();
                retVal.add(b);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return retVal;
    }


    /**
     * Same listing as getFavoritesFiles, but as absolute path strings.
     */
    public static ArrayList<String> getFavoritesFilesName(Context context){
        ArrayList<String> retVal = new ArrayList<String>();

        File directory = new ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE);
        if(!directory.exists()){
            directory.mkdirs();
        }

        File[]  bitmapFiles = directory.listFiles();

        for(File f:bitmapFiles) {
            retVal.add(f.getAbsolutePath());
        }
        return retVal;
    }

    public static ArrayList<File> getFavoritesFiles(Context context){
        ArrayList<File> retVal = new ArrayList<File>();

        File directory = new ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE);
        if(!directory.exists()){
            directory.mkdirs();
        }

        File[]  bitmapFiles = directory.listFiles();

        for(File f:bitmapFiles) {
            retVal.add(f);
        }
        return retVal;
    }


    /**
     * Returns null when the file is missing or unreadable, or when it is empty, since Gson yields
     * null for empty input. Otherwise it returns the list as last saved.
     */
    public static ArrayList<Picdump> getPicdumpsPartner(Context context){
        ArrayList<Picdump> retVal = null;
        try {
            FileInputStream fis;
            fis = context.openFileInput(FILENAME);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine drops line breaks. Output from toJson has none outside escaped strings,
                // so the joined text parses the same.
                sb.append(line);
            }
            bufferedReader.close();

            Gson gson = new Gson();

            // The anonymous TypeToken keeps the generic element type, so elements become Picdump
            // objects rather than maps.
            retVal = gson.fromJson(sb.toString(), new TypeToken<List<Picdump>>() {
            }.getType());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Builds the same path that openFileOutput uses under getFilesDir. createNewFile leaves an
     * existing file untouched.
     */
    private static void initFileIfNeeded(Context context) throws IOException {
        String fileAbsolute = context.getFilesDir().getAbsolutePath()+"/"+FILENAME;
        File file = new File(fileAbsolute);

        if(!file.exists()){
            file.createNewFile();
        }

    }

    public static void deleteFile(Context context){
        String fileAbsolute = context.getFilesDir().getAbsolutePath()+"/"+FILENAME;

        File file = new File(fileAbsolute);
        // The result is ignored, and nothing fails if the file is absent. After this,
        // getPicdumpsPartner returns null.
        file.delete();

    }
}
