/*
 * Decides which log levels and tags reach the file log, using an XML file named logsetting in the
 * external storage directory. The constructor calls loadConfig, which records storage availability
 * in LogUtil. If the file exists, loadConfig parses it with ConfigHandler into four sets. Of
 * these, only fileLevels and fileTags are consulted later, because console checks always pass. A
 * missing file or a parse failure marks LogUtil.hasLogSetting false.
 */
package rich;

import android.os.Environment;
import android.text.TextUtils;

import com.cmcm.cmgame.log.LogUtil;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class LogFilterConfig implements LogUtil.Filter {
    /**
     * TreeSet keeps levels in enum order and tags in string order, and duplicates in the file
     * collapse to a single entry.
     */
    private Set<LogUtil.Filter.Level> consoleLevels = new TreeSet<>();
    private Set<String> consoleTags = new TreeSet<>();
    private Set<LogUtil.Filter.Level> fileLevels = new TreeSet<>();
    private Set<String> fileTags = new TreeSet<>();

    public LogFilterConfig() {
        loadConfig();
    }

    /**
     * A level or tag element counts only inside a console or file element. For example, a file
     * element containing a level named "info" and a tag named "net" yields fileLevels {INFO} and
     * fileTags {net}.
     */
    class ConfigHandler extends DefaultHandler {
        private boolean inConsole = false;
        private boolean inFile = false;

        private ConfigHandler() {
        }

        @Override
        public void startDocument() {
            // Clearing at the start of the document means each parse fills the sets from the
            // current file alone.
            consoleLevels.clear();
            consoleTags.clear();
            fileLevels.clear();
            fileTags.clear();
        }

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) {
            if ("console".equals(name)) {
                this.inConsole = true;
            } else if ("file".equals(name)) {
                this.inFile = true;
            } else if ("level".equals(name)) {
                addLevel(attributes);
            } else if ("tag".equals(name)) {
                addTag(attributes);
            }
        }

        @Override
        public void endElement(String uri, String localName, String name) {
            if ("console".equals(name)) {
                this.inConsole = false;
            } else if ("file".equals(name)) {
                this.inFile = false;
            }
        }

        /**
         * If a tag sits inside both a console and a file element, console wins and the file set is
         * left unchanged. Tags with no name attribute, or an empty one, are skipped.
         */
        private void addTag(Attributes attributes) {
            if (attributes != null) {
                String tagName = attributes.getValue("name");
                if (!TextUtils.isEmpty(tagName)) {
                    if (this.inConsole) {
                        consoleTags.add(tagName);
                    } else if (this.inFile) {
                        fileTags.add(tagName);
                    }
                }
            }
        }

        private void addLevel(Attributes attributes) {
            if (attributes != null) {
                LogUtil.Filter.Level level = parseLevel(attributes.getValue("name"));
                if (level != null) {
                    if (this.inConsole) {
                        consoleLevels.add(level);
                    } else if (this.inFile) {
                        fileLevels.add(level);
                    }
                }
            }
        }

        /**
         * Matches case-insensitively, so "debug" gives DEBUG. An unknown name gives null, its
         * stack trace is printed, and the caller skips it.
         */
        private LogUtil.Filter.Level parseLevel(String n) {
            LogUtil.Filter.Level level = null;
            if (!TextUtils.isEmpty(n)) {
                try {
                    level = LogUtil.Filter.Level.valueOf(n.toUpperCase());
                } catch (Exception e) {
                    level = null;
                    e.printStackTrace();
                }
            }
            return level;
        }
    }

    @Override
    public boolean isConsoleEnabled(LogUtil.Filter.Level level, String tag) {
        return true;
    }

    /**
     * CORE messages always go to the file. Any other message goes there only if its level or its
     * tag is listed under file.
     */
    @Override
    public boolean isFileEnabled(LogUtil.Filter.Level level, String tag) {
        if (level == LogUtil.Filter.Level.CORE) {
            return true;
        }
        if (this.fileLevels.contains(level)) {
            return true;
        }
        if (this.fileTags.contains(tag)) {
            return true;
        }
        return false;
    }

    /**
     * sdcardAvailable is set on every call, even when no settings file exists. This method only
     * ever sets hasLogSetting to false.
     */
    public void loadConfig() {
        File config = null;
        try {
            // An exception while reading the storage state is treated as no storage.
            if (Environment.getExternalStorageState().equals("mounted")) {
                LogUtil.sdcardAvailable = true;
                config = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/logsetting");
            } else {
                LogUtil.sdcardAvailable = false;
            }
        } catch (Exception e) {
            LogUtil.sdcardAvailable = false;
        }
        if (config == null || !config.exists()) {
            LogUtil.hasLogSetting = false;
            return;
        }
        try {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(new ConfigHandler());
            // External entities resolve to nothing, so the settings file cannot pull in other content
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            reader.parse(new InputSource(new FileReader(config)));
        } catch (Exception e2) {
            LogUtil.hasLogSetting = false;
            e2.printStackTrace();
        }
    }
}
