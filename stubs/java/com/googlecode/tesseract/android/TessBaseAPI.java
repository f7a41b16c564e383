// Stand-in for tess-two's TessBaseAPI (com.googlecode.tesseract.android). tess-two's engine is
// native Android code that cannot load on the JVM, so this hands the image on to Debian's
// `tesseract` program: tesseract <image> stdout --tessdata-dir <dataPath>/tessdata -l <lang>
package com.googlecode.tesseract.android;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class TessBaseAPI {
    private String dataPath;
    private String language;
    private File image;

    /** dataPath holds a tessdata folder with <language>.traineddata; false if it does not. */
    public boolean init(String dataPath, String language) {
        if (!new File(new File(dataPath, "tessdata"), language + ".traineddata").isFile()) {
            return false;
        }
        this.dataPath = dataPath;
        this.language = language;
        return true;
    }

    public void setImage(File file) {
        image = file;
    }

    /** The recognised text, trimmed; "" when nothing was read or the program failed. */
    public String getUTF8Text() {
        try {
            ProcessBuilder pb = new ProcessBuilder("tesseract", image.getAbsolutePath(), "stdout",
                    "--tessdata-dir", new File(dataPath, "tessdata").getAbsolutePath(), "-l", language);
            pb.redirectError(ProcessBuilder.Redirect.INHERIT);
            Process p = pb.start();
            InputStream in = p.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            in.close();
            return p.waitFor() == 0 ? out.toString("UTF-8").trim() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void end() {
        image = null;
        dataPath = null;
        language = null;
    }
}
