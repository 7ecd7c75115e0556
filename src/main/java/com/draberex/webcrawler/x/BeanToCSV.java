/*
 * Turns a bean into comma-separated text using JavaBeans introspection. BeanPropertiesCSVString
 * builds a header row of property names and BeanToCSVString builds a value row; both walk the same
 * descriptor list, so their columns match for supported types. writeToCSV appends one such row to
 * a file as a line. The public conversion and writing methods are synchronized on the class, so
 * concurrent callers run one at a time.
 */
package com.draberex.webcrawler.x;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Date;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BeanToCSV {

    private static final Logger log = LoggerFactory.getLogger(BeanToCSV.class);

    private BeanToCSV() {
    }

    /**
     * Reads each property through its getter. String values lose CR and LF characters and have
     * commas turned into spaces. Double, Integer and Date values use their toString form, and a
     * null becomes an empty field. Every field ends with a comma, so a bean with text "a,b" and
     * count 3 gives "a b,3,". Any exception is logged and the text built so far is returned.
     */
    public static synchronized String BeanToCSVString(Object obj, Class<?> cls) {
        String write = "";
        try {
            // Using Object.class as the stop class leaves out inherited properties such as
            // getClass.
            BeanInfo bi = Introspector.getBeanInfo(cls, Object.class);
            PropertyDescriptor[] aProperty = bi.getPropertyDescriptors();
            for (PropertyDescriptor pd : aProperty) {
                Method rMethod = pd.getReadMethod();
                // A property without a getter gives an empty field, keeping the row in line
                // with the header.
                if (rMethod == null) {
                    write += ",";
                } else if (rMethod.getReturnType() == String.class) {
                    String r = (String) rMethod.invoke(obj);
                    if (r != null) {
                        r = r.replaceAll("\n", "");
                        r = r.replaceAll("\r", "");
                        r = r.replaceAll(",", " ");
                    } else {
                        r = "";
                    }
                    write += r + ",";
                } else if (rMethod.getReturnType() == Double.class) {
                    Double r = (Double) rMethod.invoke(obj);
                    if (r != null) {
                        write += r + ",";
                    } else {
                        write += ",";
                    }
                } else if (rMethod.getReturnType() == Integer.class) {
                    Integer r = (Integer) rMethod.invoke(obj);
                    if (r != null) {
                        write += r + ",";
                    } else {
                        write += ",";
                    }
                } else if (rMethod.getReturnType() == Date.class) {
                    Date r = (Date) rMethod.invoke(obj);
                    if (r != null) {
                        write += r + ",";
                    } else {
                        write += ",";
                    }
                } else {
                    // Any other return type opens a modal Swing dialog that blocks this call until
                    // it is dismissed, and adds nothing to the row.
                    JOptionPane.showMessageDialog(null, "Special Type Found : " + rMethod.getReturnType());
                }

            }
        } catch (IntrospectionException ex) {
            log.error("", ex);
        } catch (Exception ex) {
            log.error("", ex);
        }
        return write;
    }

    public static synchronized void writeToCSV(String filename, String s) {
        PrintWriter pw = null;
        try {
            File f = new File(filename);
            // Opens the file in append mode, creating it if it is absent, so each call adds
            // exactly one line. An IOException is printed and not rethrown.
            pw = new PrintWriter(new FileWriter(f, true));
            pw.println(s);
            pw.flush();
            pw.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    /**
     * The instance argument is never read; only the class is introspected. Names follow the same
     * order as BeanToCSVString and also end with a trailing comma.
     */
    public static synchronized String BeanPropertiesCSVString(Object obj, Class<?> cls) {
        String write = "";
        try {
            BeanInfo bi = Introspector.getBeanInfo(cls, Object.class);
            PropertyDescriptor[] aProperty = bi.getPropertyDescriptors();
            for (PropertyDescriptor pd : aProperty) {
                String s = pd.getName();
                s = (s == null ? "" : s);
                write += s + ",";
            }
        } catch (IntrospectionException ex) {
            log.error("", ex);
        } catch (Exception ex) {
            log.error("", ex);
        }
        return write;
    }

    /**
     * Applies the same cleaning as String properties in BeanToCSVString. It is not synchronized,
     * and a null argument throws NullPointerException.
     */
    public static String cleanString(String r) {
        return r.replaceAll("\n", "").replaceAll("\r", "").replaceAll(",", " ");
    }
}
