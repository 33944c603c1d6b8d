/*
 * Reads a text file line by line into one string, ending every line with "\n". It then hands that
 * string to JsonParser to build an instance of tClass and logs both the raw text and the parsed
 * result.
 */
package in.garritra.Helpers;

import in.garritra.utils.Utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Helper class to read json file from device
 */

public class JsonFileReader<T> {

    private String tag = "READFILE";

    public T readJsonFile(java.lang.Class<T> tClass, String path) {

        StringBuilder text = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new FileReader(path))) {

            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Utils.log(tag, String.valueOf(text));


        JsonParser<T> jsonParser = new JsonParser<>();
        T parsedOb = jsonParser.parseJson(text.toString(), tClass);

        Utils.log(tag, String.valueOf(parsedOb));

        return parsedOb;
    }
}
