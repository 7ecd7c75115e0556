/*
 * Finds a per-user application data folder for the detected operating system and keeps an
 * identifier in a uuid.txt file inside it. The OS is classified once, when the class loads, and
 * the static lookup picks a base folder from it. An instance fixes the folder and file paths.
 * getUUID reads the file or falls back to a random id, then caches the value.
 */
package su.zenletor.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.UUID;

public class PathUtils {

    public static enum OsType {
        WINDOWS, MACOS, LINUX, SOLARIS, OTHER
    }

    /**
     * Declared before OS_TYPE because static fields initialize in textual order and getOsType
     * reads OS_NAME.
     */
    public static final String OS_NAME = System.getProperty("os.name").toLowerCase();
    public static final OsType OS_TYPE = getOsType();
    /**
     * Generated once per JVM run, so every instance without a readable id gets the same fallback.
     */
    public static final String DEFAULT_UUID = UUID.randomUUID().toString();

    private static OsType getOsType() {
        // The first substring match wins; a name like "freebsd" matches none and yields OTHER.
        if (OS_NAME.contains("win"))
            return OsType.WINDOWS;
        if (OS_NAME.contains("mac"))
            return OsType.MACOS;
        if (OS_NAME.contains("sunos"))
            return OsType.SOLARIS;
        if (OS_NAME.contains("linux"))
            return OsType.LINUX;
        return OsType.OTHER;
    }

    public static File getAppDataFolder() {
        if (OS_TYPE == OsType.WINDOWS)
            return new File(System.getenv("APPDATA"));
        String home = System.getProperty("user.home");
        switch (OS_TYPE) {
            case MACOS:
                return new File(home, "Library/Application Support");
            case LINUX:
                return new File(home, ".local/share");
            default:
                return new File(home);
        }
    }

    public static File getAppDataFolder(String name) {
        File parent = getAppDataFolder();
        // For name "app", Linux gives ~/.local/share/app while Solaris gives ~/.app.
        if (OS_TYPE == OsType.OTHER || OS_TYPE == OsType.SOLARIS)
            return new File(parent, "." + name);
        else
            return new File(parent, name);
    }

    private final File appData;
    private final File guidFile;

    public PathUtils(final String appName) {
        appData = getAppDataFolder(appName);
        guidFile = new File(appData, "uuid.txt");
    }

    public Boolean isFirstInstall() {
        // mkdirs is true only when it created the folder; this call also creates the folder that
        // getUUID writes into.
        if (appData.mkdirs())
            return true;
        if (!guidFile.exists())
            return true;
        return false;
    }

    private String uuid = null;

    public String getUUID() {
        if (uuid != null)
            return uuid;
        if (guidFile.exists())
            try {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(guidFile)))) {
                    String line = reader.readLine();
                    if (line != null) {
                        uuid = line.trim();
                        return uuid;
                    }
                }
            } catch (IOException ex) {
                //последствия непредсказуемы, но что тут сделаешь
            }
        // Reached when the file is missing, unreadable or empty.
        uuid = DEFAULT_UUID;
        try (PrintWriter writer = new PrintWriter(new FileOutputStream(guidFile))) {
            writer.println(uuid);
        } catch (FileNotFoundException ex) {
            //не удалось сохранить, UUID остаётся только в памяти
        }
        return uuid;
    }
}
