/*
 * Opens a named file from the app's packaged assets and joins its lines into a single string. Any
 * exception is caught, and the method then returns null.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetFileReader {
    public static String readAssetFile(String fileName, Context context) {
        StringBuilder returnStringBuilder = new StringBuilder();
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;
        try {
            fIn = context.getResources().getAssets()
                    .open(fileName, AssetManager.ACCESS_STREAMING);
            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);
            String line = "";
            // readLine strips line terminators and they are not added back, so a file with the
            // lines "a" and "b" yields "ab".
            while ((line = input.readLine()) != null) {
                returnStringBuilder.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
            return null;
        } finally {
            // Each stream is closed only if it was opened, because an early exception can leave
            // the later ones null.
            try {
                if (isr != null)
                    isr.close();
                if (fIn != null)
                    fIn.close();
                if (input != null)
                    input.close();
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        return returnStringBuilder.toString();
    }
}
