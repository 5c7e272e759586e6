/*
 * Exposes three script-callable functions on the GTZip prototype. zip packs a directory tree into
 * a .zip file. createJarFromDirectory builds a jar from a directory, a freshly written manifest
 * and a set of referenced repository files. deflateJarToDirectory unpacks a jar and returns the
 * value of its "Properties:" manifest line. Both build functions first delete any RepositoryFiles
 * folder in the source, then walk the tree with addFilesToZip. The addedDirectoriesAndFiles vector
 * is instance state that createJarFromDirectory clears and then fills, so that folder and file
 * entries are not written twice. Extraction can redirect RepositoryFiles entries to a separate
 * path and rejects entries that resolve outside their base directory.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ArrayPrototype;
import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTZip;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.DataGraphCallableObjectPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GTZipPrototype extends DataGraphCallableObjectPrototype {
    /**
     * Zip entry names use forward slashes on every platform, so this separator is used for entry
     * names, for splitting reference paths and for joining the repository prefix with a reference.
     */
    private static final String DIRECTORY_SEPARATOR = "/";

    private static final long serialVersionUID = 1L;

    /**
     * Size of the byte buffer for every copy loop in this class and for each BufferedInputStream
     * it creates.
     */
    static final int BUFFER = 2048;
    /**
     * Exact entry name the extractor compares against to capture the manifest text. The jar
     * builder also uses it as the manifest's path relative to the source directory.
     */
    static final String MANIFEST_FILENAME = "META-INF/MANIFEST.MF";
    static final String META_INF_DIR = "META-INF";
    /**
     * Written by populateManifest with an extra space after it, so the line reads "Properties:
     * value". alterManifestString trims that space away again.
     */
    static final String PROPERTIES = "Properties: ";
    /**
     * Top-level folder in the jar for referenced files. The build functions delete a folder of
     * this name from the source first, so it is not packed as ordinary content.
     */
    static final String REPOSITORY_FOLDER_NAME = "RepositoryFiles";

    /**
     * Holds both folder entry names such as "RepositoryFiles/a/" and raw reference strings such as
     * "a/b.txt". Only createJarFromDirectory clears it, so its contents persist between calls on
     * the same instance.
     */
    private Vector<String> addedDirectoriesAndFiles = new Vector<String>();

    public GTZipPrototype(ESObject prototype, Evaluator evaluator)
            throws EcmaScriptException {
        // Functions are registered only after the superclass is set up, so putFunction acts on a
        // fully constructed prototype.
        super(prototype, evaluator);

        registerFunctions(prototype, evaluator);
    }

    public static String getESClassname() {
        return "GTZip";
    }

    /**
     * Factory entry point that binds a new prototype instance to the given evaluator.
     */
    public static ESValue constructInstance(GtEvaluator evaluator,
            ESObject prototype) throws EcmaScriptException {
        return new GTZipPrototype(prototype, evaluator);
    }

    /**
     * Leaves an empty META-INF/MANIFEST.MF under sourcePath. Existing children of META-INF are
     * deleted recursively, but the folder itself is kept. If any child delete fails, the loop
     * stops at that child and the failure is only logged.
     */
    private void createMetaInfDir(String sourcePath) {
        File mfDir = new File(sourcePath + File.separator + META_INF_DIR);
        if (mfDir.isDirectory()) {
            try {
                for (File file : mfDir.listFiles()) {
                    delete(file);
                }
            } catch (IOException ioe) {
                ShipsLog.out
                        .asDebug("GTZip Manifest clean up was not successful - the file could not be deleted");
            }
        }

        // mkdirs also returns false when the folder already exists, which is the usual case after
        // the cleanup above, so this only logs at debug level.
        if (!mfDir.mkdirs()) {
            ShipsLog.out.asDebug("Cannot create directory "
                    + mfDir.getName());
        }

        try {
            File mf = new File(sourcePath + File.separator + META_INF_DIR
                    + File.separator + "MANIFEST.MF");
            // createNewFile returns false when the file is still there, for example because a
            // delete above failed. Its old content then remains, and populateManifest appends
            // after it.
            if (!mf.createNewFile()) {
                ShipsLog.out.asError("Cannot create file " + mf.getName());
            }
        } catch (IOException e) {
            ShipsLog.out.asError(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Appends the manifest lines with CRLF endings to the file that createMetaInfDir emptied. For
     * example, manifestProperties "a=1" gives "Manifest-Version: 1.0" followed by "Properties:
     * a=1". Write errors are logged and not passed on to the caller.
     */
    private void populateManifest(String sourcePath, String manifestProperties) {
        try {
            FileWriter fstream = new FileWriter(sourcePath.toString()
                    + File.separator + GTZipPrototype.META_INF_DIR
                    + File.separator + "MANIFEST.MF", true);
            BufferedWriter out = new BufferedWriter(fstream);

            out.write("Manifest-Version: 1.0\r\n");
            out.write(GTZipPrototype.PROPERTIES + " " + manifestProperties
                    + "\r\n");

            out.close();
        } catch (Exception e) {
            ShipsLog.out.asError(e + " Error: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Recursively writes every file under sourcePath, which must be an existing directory because
     * listFiles returns null otherwise. META-INF is skipped because the caller adds the manifest
     * last. The output file is skipped in case it is being written inside the source directory. An
     * IO error is logged and thrown on, so no file after it is left out unnoticed.
     */
    protected void addFilesToZip(String sourcePath, String dirPath,
            String jarFilename, ZipOutputStream out) throws IOException {
        byte data[] = new byte[BUFFER];

        BufferedInputStream origin = null;
        FileInputStream fi = null;
        File f = new File(sourcePath.toString());
        File files[] = f.listFiles();

        try {
            for (int i = 0; i < files.length; i++) {
                // The match is by simple name at every depth, so a nested folder named META-INF,
                // or a nested file with the jar's name, is skipped as well.
                if (files[i].getName().equals(GTZipPrototype.META_INF_DIR)
                        || files[i].getName().equals(jarFilename)) {
                    continue;
                }
                ShipsLog.out.asDebug("Adding: " + sourcePath.toString() + "/"
                        + files[i].getName());
                try {
                    if (files[i].isDirectory()) {
                        // Prefixes the folder name with dirPath. For example, dirPath "a/" with
                        // child folder "b" gives the entry "a/b/".
                        String dirZipEntryPath = dirPath + files[i].getName();
                        // The trailing slash marks the entry as a directory in the archive, and it
                        // carries no data.
                        ZipEntry entry = new ZipEntry(dirZipEntryPath + "/");
                        out.putNextEntry(entry);

                        addFilesToZip(sourcePath + "/" + files[i].getName(),
                                dirZipEntryPath + "/", jarFilename, out);
                    } else {
                        fi = new FileInputStream(sourcePath.toString() + "/"
                                + files[i].getName());
                        origin = new BufferedInputStream(fi, BUFFER);

                        // The top-level call passes "" as dirPath, so files directly in sourcePath
                        // become root entries.
                        ZipEntry entry = new ZipEntry(dirPath
                                + files[i].getName());
                        out.putNextEntry(entry);
                        int count;
                        while ((count = origin.read(data, 0, BUFFER)) != -1) {
                            out.write(data, 0, count);
                        }
                    }

                } finally {
                    if (origin != null) {
                        origin.close();
                    }
                    if (fi != null) {
                        fi.close();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            ShipsLog.out.asError(e + " Error: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            ShipsLog.out.asError(e + " Error: " + e.getMessage());
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Writes a directory entry for each parent folder of a reference under RepositoryFiles,
     * skipping any entry already recorded. For example, "a/b/c.txt" splits into a, b and c.txt,
     * giving "RepositoryFiles/a/" and then "RepositoryFiles/a/b/". The last token is the file
     * itself and gets no folder. A reference with no slash yields one token and therefore no
     * folders. An empty token adds no entry of its own.
     */
    private void createReferenceFileFolders(String path, ZipOutputStream out)
            throws IOException {
        String[] pathTokens = path.split(DIRECTORY_SEPARATOR);
        if (pathTokens.length > 1) {
            for (int j = 0; j < pathTokens.length - 1; j++) {
                if (pathTokens[j].length() > 0) {
                    StringBuffer folder = new StringBuffer(
                            REPOSITORY_FOLDER_NAME + DIRECTORY_SEPARATOR);
                    for (int x = 0; x <= j; x++) {
                        folder.append(pathTokens[x] + DIRECTORY_SEPARATOR);
                    }
                    if (!addedDirectoriesAndFiles.contains(folder.toString())) {
                        ZipEntry manifestEntry = new ZipEntry(
                                folder.toString());
                        out.putNextEntry(manifestEntry);
                        ShipsLog.out.asDebug("Repository folder Entry: "
                                + folder);
                        addedDirectoriesAndFiles.add(folder.toString());
                    }
                }
            }
        }
    }

    /**
     * Adds a referenced repository file entry to the migration jar
     * 
     * @param repositoryPrefix
     *            - the directory the referenced file is read from
     * @param filename
     *            - the filename of the resource to include
     * @param out
     *            - the output stream of the new migration jar
     * 
     * @throws EcmaScriptException
     *             if the file could not be added
     */
    private void addReferencedFileToMigrationZip(String repositoryPrefix,
            String filename, ZipOutputStream out) throws EcmaScriptException {
        byte data[] = new byte[BUFFER];
        BufferedInputStream origin = null;
        ZipEntry manifestEntry;
        // This avoids a doubled slash: both "/x.txt" and "x.txt" become the entry
        // "RepositoryFiles/x.txt".
        if (filename.startsWith(DIRECTORY_SEPARATOR)) {
            manifestEntry = new ZipEntry(REPOSITORY_FOLDER_NAME + filename);
        } else {
            manifestEntry = new ZipEntry(REPOSITORY_FOLDER_NAME
                    + DIRECTORY_SEPARATOR + filename);
        }

        try {
            try {
                // The raw reference string is recorded, not the entry name, because that is what
                // createJarFromDirectory checks with contains before calling this method.
                addedDirectoriesAndFiles.add(filename);
                out.putNextEntry(manifestEntry);
                // The file is read from the repository prefix joined with the reference as given,
                // so a leading slash in the reference produces a doubled separator, which
                // java.io.File collapses.
                FileInputStream fi = new FileInputStream(repositoryPrefix + DIRECTORY_SEPARATOR + filename);
                origin = new BufferedInputStream(fi, BUFFER);

                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }

            } finally {
                if (origin != null) {
                    origin.close();
                }
            }
        } catch (IOException e) {
            ShipsLog.out.asError(e);
            throw new EcmaScriptException("Error adding " + filename
                    + " to Migration JAR");
        }
    }

    /**
     * Adds three anonymous BuiltinFunctionObject instances to this prototype. Each one reads its
     * arguments through getArg, so missing arguments arrive as undefined.
     */
    private void registerFunctions(ESObject prototype, Evaluator evaluator)
            throws EcmaScriptException {

        putFunction(new BuiltinFunctionObject(prototype, evaluator, "zip", 1) {
            private static final long serialVersionUID = 1L;

            @Override
            public ESValue callFunction(ESObject thisObject,
                    ESValue[] arguments) throws EcmaScriptException {
                ShipsLog.out.asDebug("zipDirectory");

                // The arguments are the source directory, the destination directory and the output
                // name. A missing or non-string argument fails this cast with a
                // ClassCastException.
                ESString sourcePath = (ESString) getArg(arguments, 0);
                ESString destPath = (ESString) getArg(arguments, 1);
                ESString filename = (ESString) getArg(arguments, 2);
                // The suffix check is case-sensitive, so a name ending in ".ZIP" does not count as
                // already having ".zip".
                if (!filename.toString().endsWith(".zip")) {
                    filename.appendString(new ESString(".zip"), evaluator);
                }
                ZipOutputStream out = null;
                FileOutputStream dest = null;
                try {
                    try {
                        File repositoryOld = new File(sourcePath.toString()
                                + File.separator + REPOSITORY_FOLDER_NAME);
                        // If a file cannot be removed, delete throws FileNotFoundException, an
                        // IOException. The call then fails before the output file is opened.
                        delete(repositoryOld);
                        dest = new FileOutputStream(destPath.toString()
                                + File.separator + filename);

                        out = new ZipOutputStream(
                                new BufferedOutputStream(dest));
                        addFilesToZip(sourcePath.toString(), "",
                                filename.toString(), out);
                    } finally {
                        // Closing the ZipOutputStream finishes the archive and also closes dest
                        // through the BufferedOutputStream, so the second close on dest has
                        // nothing left to do.
                        if (out != null) {
                            out.close();
                        }
                        if (dest != null) {
                            dest.close();
                        }
                    }

                } catch (IOException ioe) {
                    ShipsLog.out.asError(ioe + " message:" + ioe.getMessage());
                    ioe.printStackTrace();
                    throw new EcmaScriptException(ioe.getMessage());
                }

                // Returns the same ESString object that was passed as the third argument.
                return filename;
            }
        });
        // The arguments are the source directory, the destination directory, the manifest
        // properties, the repository prefix, an array of referenced paths and an optional jar
        // name. The function returns the name of the jar it wrote.
        putFunction(new BuiltinFunctionObject(prototype, evaluator,"createJarFromDirectory", 1) {
                private static final long serialVersionUID = 1L;

                @Override
                public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
                    ShipsLog.out.asDebug("createJarFromDirectory");

                    ESString sourcePath = (ESString) getArg(arguments, 0); 
                    ESString destPath = (ESString) getArg(arguments, 1);
                    ESString manifestProperties = (ESString) getArg(arguments, 2);
                    ESString repositoryPrefix = (ESString) getArg(arguments, 3);
                    ArrayPrototype fileReferences = (ArrayPrototype) getArg(
                            arguments, 4);
                    ESValue fileName = getArg(arguments, 5);

                    DateFormat dateFormat = new SimpleDateFormat(
                            "yyyy_MM_dd_HH_mm_ss_SSS");
                    Date date = new Date();
                    // The default name carries a timestamp down to milliseconds, following the
                    // pattern migration-yyyy_MM_dd_HH_mm_ss_SSS.jar.
                    String jarFilename = "migration-"
                            + dateFormat.format(date) + ".jar";
                    // getArg returns undefined rather than null, so the null check never fires on
                    // its own. A script-supplied name is used verbatim, with no ".jar" added.
                    if (fileName != null
                            && !fileName.equals(ESUndefined.theUndefined)
                            && !fileName.equals(ESNull.theNull)) {
                        jarFilename = fileName.toString();
                    }

                    BufferedInputStream origin = null;
                    ZipOutputStream out = null;
                    FileOutputStream dest = null;
                    FileInputStream fi = null;
                    try {
                        try {
                            File repositoryOld = new File(
                                    sourcePath.toString() + File.separator
                                            + REPOSITORY_FOLDER_NAME);
                            delete(repositoryOld);
                            // The vector must be cleared because the instance is reused. Otherwise
                            // folders and files recorded by an earlier build would be left out of
                            // this jar.
                            addedDirectoriesAndFiles.clear();
                            // The manifest is written to disk before packing and read back at the
                            // end. addFilesToZip skips META-INF, so the manifest does not appear
                            // twice.
                            createMetaInfDir(sourcePath.toString());
                            populateManifest(sourcePath.toString(),
                                    manifestProperties.toString());

                            // The array is sized from the script array's length property. Each
                            // element has its backslashes turned into slashes so it splits and
                            // dedupes like a zip entry name. For example, "a\b.txt" becomes
                            // "a/b.txt".
                            String[] fileReferencesArrary = new String[fileReferences
                                    .getProperty("length", "length".hashCode())
                                    .toInt32()];
                            for (int x = 0; x < fileReferences.getProperty(
                                    "length", "length".hashCode()).toInt32(); x++) {
                                fileReferencesArrary[x] = fileReferences
                                        .getPropertyIfAvailable(x).toString()
                                        .replace('\\', '/');
                                ShipsLog.out.asDebug("fileReferencesArrary["
                                        + x + "]: " + fileReferencesArrary[x]);
                            }

                            dest = new FileOutputStream(destPath.toString()
                                    + File.separator + jarFilename);

                            out = new ZipOutputStream(new BufferedOutputStream(
                                    dest));
                            addFilesToZip(sourcePath.toString(), "",
                                    jarFilename, out);

                            // The root RepositoryFiles folder entry is written only when there is
                            // at least one reference. createReferenceFileFolders writes only
                            // deeper folders, never this root.
                            if (fileReferencesArrary.length > 0) {
                                ZipEntry repositoryFolderEntry = new ZipEntry(
                                        REPOSITORY_FOLDER_NAME + "/");
                                out.putNextEntry(repositoryFolderEntry);
                                ShipsLog.out
                                        .asDebug("Adding : "
                                                + repositoryFolderEntry
                                                        .getName());
                                addedDirectoriesAndFiles
                                        .add(repositoryFolderEntry.getName());
                            }

                            // Parent folders go first, then the file itself. A reference string
                            // repeated in the array is written once.
                            for (int i = 0; i < fileReferencesArrary.length; i++) {
                                createReferenceFileFolders(
                                        fileReferencesArrary[i], out);
                                if (!addedDirectoriesAndFiles
                                        .contains(fileReferencesArrary[i])) {
                                    addReferencedFileToMigrationZip(
                                            repositoryPrefix.toString(),
                                            fileReferencesArrary[i], out);
                                }
                            }
                            
                            // META-INF is added after all other entries. It is a directory entry
                            // followed by the manifest file that populateManifest wrote.
                            ZipEntry manifestDirEntry = new ZipEntry(GTZipPrototype.META_INF_DIR + "/");
                            out.putNextEntry(manifestDirEntry);
                            ZipEntry manifestEntry = new ZipEntry(GTZipPrototype.MANIFEST_FILENAME);
                            out.putNextEntry(manifestEntry);
                            fi = new FileInputStream(sourcePath.toString()+ "/"
                                            + GTZipPrototype.MANIFEST_FILENAME);
                            byte data[] = new byte[BUFFER];
                            origin = new BufferedInputStream(fi, BUFFER);

                            int count;
                            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                                out.write(data, 0, count);
                            }
                        } finally {
                            // Closing out finishes the jar and closes dest through the wrapper.
                            // origin and fi are closed separately.
                            if (origin != null) {
                                origin.close();
                            }
                            if (out != null) {
                                out.close();
                            }
                            if (dest != null) {
                                dest.close();
                            }
                            if (fi != null) {
                                fi.close();
                            }
                        }
                    } catch (IOException ioe) {
                        ShipsLog.out.asError(ioe + " message:"
                                + ioe.getMessage());
                        ioe.printStackTrace();
                        // As in zip, IO failures here reach the script as an exception.
                        throw new EcmaScriptException(ioe.getMessage());
                    }

                    // Returns the generated or supplied jar name.
                    return new ESString(jarFilename);
                }
            });
        
        
        // The arguments are the jar path, the destination directory and an optional repository
        // path. The function returns the manifest's properties value, or "" if there is none.
        putFunction(new BuiltinFunctionObject(prototype, evaluator,
                "deflateJarToDirectory", 1) {

            private static final long serialVersionUID = 1L;

            @Override
            public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
                validateParameters(arguments);

                String sourceFilePath = getArg(arguments, 0).toString();
                String destPath = getArg(arguments, 1).toString();

                // The repository path is used only when it is a string. undefined or null leaves
                // it null, so RepositoryFiles entries extract under the destination instead.
                ESValue repositoryPathValue = getArg(arguments, 2);
                String repositoryPath = null;
                if (repositoryPathValue instanceof ESString) {
                    repositoryPath = repositoryPathValue.toString();
                }

                String manifestContents = this.performJarExtraction(
                        sourceFilePath, destPath, repositoryPath);

                return alterManifestString(manifestContents);
            }

            // Returns everything after the first "Properties: ", trimmed. For example,
            // "Manifest-Version: 1.0\r\nProperties:  a=1\r\n" yields "a=1". Any lines after the
            // Properties line would also be included. A null manifest, or one without the marker,
            // yields "".
            private ESString alterManifestString(String manifestContents) {

                int index = manifestContents != null ? manifestContents
                        .indexOf(PROPERTIES) : -1;
                ESString result = new ESString("");
                if (index > -1) {
                    result = new ESString(manifestContents.substring(index + PROPERTIES.length()).trim());
                }
                return result;
            }

            // Wraps IO failures as EcmaScriptException with the original cause attached. The
            // result is null when the jar has no META-INF/MANIFEST.MF entry, and
            // alterManifestString accepts that.
            private String performJarExtraction(String sourceFilePath,
                    String destPath, String repositoryPath) throws EcmaScriptException {
                String manifestContents = "";
                try {
                    manifestContents = extractJar(sourceFilePath, destPath,
                            repositoryPath);

                } catch (FileNotFoundException e) {
                    ShipsLog.out.asError(e);
                    throw new EcmaScriptException(e.getMessage(), e);
                } catch (IOException e) {
                    ShipsLog.out.asError(e);
                    throw new EcmaScriptException(e.getMessage(), e);
                }
                ShipsLog.out.asDebug("manifestContents: " + manifestContents);
                return manifestContents;
            }

            // The existence check runs before any directory is created, so a missing jar leaves
            // nothing behind in the destination.
            private void validateParameters(ESValue[] arguments) throws EcmaScriptException {

                ArgumentsValidator.checkArgument("deflateJarToDirectory",
                        arguments, 0, ESString.class);
                ArgumentsValidator.checkArgument("deflateJarToDirectory",
                        arguments, 1, ESString.class);
                File jar = new File(arguments[0].toString());
                if (!jar.exists()) {
                    throw new EcmaScriptException(
                            "The sourceFilePath '" + arguments[0] + "' does not exist");
                }
            }

            private String extractJar(String jarFilePath, String destDirectory, String repositoryPath) throws IOException {
                // unzip the jar to the destination directory,
                // returning the contents of the manifest
                this.createDirectory(destDirectory);
                String manifest = null;
                JarFile jar = null;
                try {
                    // Each entry's stream is closed in the inner finally, and the JarFile in the
                    // outer one, even when an entry fails part way through.
                    jar = new JarFile(jarFilePath);
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        InputStream jarEntryInputStream = jar
                                .getInputStream(entry);
                        try {
                            String filePath = this.convertToFilePath(
                                    destDirectory, repositoryPath, entry);
                            // The base directory is chosen the same way convertToFilePath chooses
                            // its root, so the containment check compares against the directory
                            // the entry will really land in.
                            String baseDirectory = destDirectory;
                            if (entry.getName().startsWith(GTZipPrototype.REPOSITORY_FOLDER_NAME)
                                    && repositoryPath != null
                                    && repositoryPath.length() > 0) {
                                baseDirectory = repositoryPath;
                            }
                            // This check runs before anything is written for the entry, so a
                            // rejected entry aborts the extraction without creating files or
                            // folders for it.
                            this.checkInsideDirectory(baseDirectory,
                                    filePath, entry.getName());
                            File file = new File(filePath);
                            // Parent folders are created here because a jar may list a file before
                            // its directory entry, or omit the directory entry entirely.
                            this.createDirectory(file.getParentFile()
                                    .getAbsolutePath());
                            if (!entry.isDirectory()) {
                                // The manifest is both written to disk and returned as text. All
                                // other files are only copied.
                                if (entry.getName().equals(
                                       GTZipPrototype.MANIFEST_FILENAME)) {
                                    manifest = this
                                            .extractManifestToString(
                                                    jarEntryInputStream,
                                                    filePath);
                                } else {
                                    this.extractFile(jarEntryInputStream,
                                            filePath);
                                }

                            } else {
                                this.createDirectory(filePath);
                            }
                        } finally {
                            this.close(jarEntryInputStream);
                        }
                    }
                } finally {
                    if (jar != null) {
                        jar.close();
                    }
                }

                return manifest;
            }

            // Example: destination "/out" with entry "x/y.txt" gives "/out/x/y.txt". With
            // repository path "/repo", the entry "RepositoryFiles/a/b.txt" gives "/repo//a/b.txt",
            // and java.io.File collapses the doubled slash.
            private String convertToFilePath(String destDirectory,
                    String repositoryPath, JarEntry entry) {
                String filePath = destDirectory + File.separator
                        + entry.getName();
                if (entry.getName().startsWith(GTZipPrototype.REPOSITORY_FOLDER_NAME)
                        && repositoryPath != null
                        && repositoryPath.length() > 0) {
                    filePath = repositoryPath
                            + "/"
                            + entry.getName().substring(
                                    GTZipPrototype.REPOSITORY_FOLDER_NAME.length());
                }
                return filePath;
            }

            // Canonical paths resolve ".." segments and symbolic links before the comparison.
            // Appending the separator stops a base of "/out" from accepting "/out2/x". For
            // example, the entry "../etc/x" resolves to "/etc/x" and is rejected.
            private void checkInsideDirectory(String baseDirectory,
                    String filePath, String entryName) throws IOException {
                String base = new File(baseDirectory).getCanonicalPath();
                String target = new File(filePath).getCanonicalPath();
                String basePrefix = base.endsWith(File.separator) ? base
                        : base + File.separator;
                if (!target.equals(base) && !target.startsWith(basePrefix)) {
                    throw new IOException("Jar entry is outside of the target directory: "
                            + entryName);
                }
            }

            // Does nothing when the path already exists, even if it is a plain file. A failed
            // mkdirs becomes an IOException.
            private void createDirectory(String directory) throws IOException {
                File dir = new File(directory);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        throw new IOException(
                                "Could not create directory : " + directory);
                    }
                }
            }

            // Each chunk is decoded as UTF-8 using only the bytes actually read. For example, a
            // read of 100 bytes decodes just those 100, and a full read decodes all 2048.
            private String extractManifestToString(InputStream jarIn,
                    String filePath) throws IOException {
                StringBuffer manifest = new StringBuffer("");
                BufferedOutputStream bos = null;
                try {
                    bos = new BufferedOutputStream(new FileOutputStream(filePath));
                    byte bytesIn[] = new byte[BUFFER];
                    int read = 0;
                    while ((read = jarIn.read(bytesIn)) != -1) {
                        bos.write(bytesIn, 0, read);

                        if (read < BUFFER) {
                            manifest.append(new String(Arrays.copyOf(bytesIn, read),"UTF-8"));
                        } else {
                            manifest.append(new String(bytesIn,"UTF-8"));
                        }
                    }

                } finally {

                    this.close(bos);
                }
                return manifest.toString();

            }

            // Copies the entry's bytes to filePath, overwriting any existing file.
            private void extractFile(InputStream jarIn, String filePath) throws IOException {
                BufferedOutputStream bos = null;
                try {
                    bos = new BufferedOutputStream(new FileOutputStream(
                            filePath));
                    byte bytesIn[] = new byte[BUFFER];
                    int read = 0;
                    while ((read = jarIn.read(bytesIn)) != -1) {
                        bos.write(bytesIn, 0, read);
                    }
                } finally {

                    this.close(bos);
                }
            }

            // Accepts null so callers can close streams that were never opened.
            private void close(Closeable closeable) throws IOException {
                if (closeable != null) {
                    closeable.close();
                }
            }

        });
    }

    /**
     * Out-of-range indexes read as undefined. For example, with two arguments, index 2 returns
     * ESUndefined.theUndefined.
     */
    private ESValue getArg(ESValue[] arguments, int arg) {
        return arguments.length <= arg ? ESUndefined.theUndefined
                : arguments[arg];
    }

    @Override
    public String getIdentifiableName() {
        return GTZip.getESClassname();
    }

    /**
     * Deletes depth-first, because File.delete cannot remove a folder that still has children. A
     * path that does not exist is a no-op. A failed delete throws FileNotFoundException naming the
     * path.
     */
    private void delete(File f) throws IOException {
        if (f.exists()) {
            if (f.isDirectory()) {
                for (File file : f.listFiles()) {
                    delete(file);
                }
            }
            if (!f.delete()) {
                throw new FileNotFoundException("Failed to delete file: " + f);
            }
        }
    }
}
