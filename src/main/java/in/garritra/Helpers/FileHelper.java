/*
 * Lists the PNG image paths in three folders under the external storage root: ECards, Status and
 * My Cards. listPngFiles does the work for each folder. It creates the folder if it is missing,
 * sorts the entries by last-modified time with the newest first, and keeps every path that
 * contains ".png". listAllCardImages joins the three lists in a fixed folder order, and each
 * folder keeps its own newest-first order.
 */
package in.garritra.Helpers;

import android.os.Environment;

import in.garritra.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileHelper {

    public static List<String> listECardImages() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Garritra" + File.separator + "ECards");
        return listPngFiles(folder);
    }

    public static List<String> listPngFiles(File folder) {
        List<String> list = new ArrayList<>();

        // The result of mkdirs is not checked, so a folder that cannot be created is only noticed
        // through listFiles below.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        Utils.log("FileHelper", "Checking Files in " + folder.getAbsolutePath());
        File[] files = folder.listFiles();
        // null when the folder could not be made or read
        if (files == null) {
            return list;
        }
        // newest files first
        Collections.sort(Arrays.asList(files), new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {

                return compareByLastModified((File) o1, (File) o2);
            }

            public int compareByLastModified(File o1, File o2) {
                // The arguments are swapped to give a descending order. For a file at 100 and one
                // at 200, compare(file100, file200) is Long.compare(200, 100) = 1, so the 200 file
                // sorts first.
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });

        for (File inFile : files) {
            Utils.log("FileHelper", "File " + inFile.getAbsolutePath());
            // The match is a case-sensitive substring test on the whole path, so photo.PNG is
            // skipped and photo.png.bak is kept.
            if (inFile.getAbsolutePath().contains(".png")) {
                // this line weeds out other directories/folders
                list.add(inFile.getAbsolutePath());
            }
        }
        return list;
    }

    public static List<String> listStatusImages() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Garritra" + File.separator + "Status");
        return listPngFiles(folder);
    }

    public static List<String> listAllCardImages() {

        File myCardsFolder = new File(Environment.getExternalStorageDirectory(), "Garritra" + File.separator + "My Cards");
        List<String> eCardImages = listECardImages();
        List<String> statusImages = listStatusImages();
        List<String> myCardImages = listPngFiles(myCardsFolder);
        // The order is My Cards, then ECards, then Status, with no de-duplication and no re-sort
        // across folders.
        List<String> totalList = new ArrayList<>();
        if (myCardImages != null) {
            totalList.addAll(myCardImages);
        }
        if (eCardImages != null) {
            totalList.addAll(eCardImages);
        }
        if (statusImages != null) {
            totalList.addAll(statusImages);
        }
        return totalList;
    }
}
