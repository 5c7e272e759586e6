package com.soltedex.aspects;

import com.norlabex.common.util.logging.ShipsLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads aspect config file. A relative path is resolved against
 * the working directory of the JVM.
 * 
 *
 */
public class ConfigFileReader {

    private final File configFile;

    /**
     * Constructs this object with the file name specified in the settings.
     * 
     * @param filePath
     */
    public ConfigFileReader(String filePath) {
        // A null filePath throws NullPointerException here.
        this.configFile = new File(filePath);
    }


    /**
     * @return true if the config file exists and can be read, 
     * false otherwise
     */
    public boolean isConfigFileValid() {
        boolean isValid = false;
        
        if (configFile.exists()) {
            if (configFile.canRead()) {
                isValid = true;
            } else {
                ShipsLog.out.asDebug("Could not read aspects config file : " + configFile.getAbsolutePath());
            }
        } else {
            ShipsLog.out.asDebug("Could not locate aspects config file : " + configFile.getAbsolutePath());
        }

        return isValid;
    }

    /**
     * @return the contents of the config file loaded as a list of strings.
     * Note that empty lines and lines marked as comments (start with '#') are not included.
     */
    public List<String> getContents() {
        // Never returns null. On a read failure the error is logged and the lines read so far are
        // returned, possibly none. FileReader decodes with the platform default charset.
        BufferedReader reader = null;
        String line = null;
        List<String> contentInStringRows = new ArrayList<String>();

        try {
            reader = new BufferedReader(new FileReader(configFile));

            while ((line = reader.readLine()) != null) {
                // Trimmed before the check, so indented '#' lines are skipped too, and stored
                // lines carry no surrounding whitespace.
                line = line.trim();
                if (isAValidAspectDeclaration(line)) {
                    contentInStringRows.add(line);
                }
            }
        } catch (FileNotFoundException e) {
            ShipsLog.out.asError(e);
        } catch (IOException e) {
            ShipsLog.out.asError(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    ShipsLog.out.asError(e);
                }
            }
        }

        return contentInStringRows;
    }

    private boolean isAValidAspectDeclaration(String line) {
        return !line.startsWith("#") && line.trim().length() > 0;
    }
}
