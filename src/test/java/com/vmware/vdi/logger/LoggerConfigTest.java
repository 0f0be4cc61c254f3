/*
 * Tests drive each configurator against Log4j and check what reaches a captured System.out or
 * files in a temporary folder. Before each test, standard output is redirected to an in-memory
 * buffer, Log4j is reset to its default configuration, and this thread's diagnostic stack is
 * removed, so no test sees the appenders, loggers or context of another; afterwards the real
 * output stream is put back. Helpers build attribute maps, read the buffer or a file, and count
 * occurrences of a text.
 */
package com.vmware.vdi.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vdi.logger.config.ConfigAttributes;
import com.vmware.vdi.logger.config.ConfigurationException;
import com.vmware.vdi.logger.config.Configurator;
import com.vmware.vdi.logger.config.impl.ConfigFileConfigurator;
import com.vmware.vdi.logger.config.impl.ConsoleConfigurator;
import com.vmware.vdi.logger.config.impl.FileConfigurator;
import com.vmware.vdi.logger.config.impl.InitSysVarsImpl;
import com.vmware.vdi.logger.config.impl.LevelConfigurator;
import com.vmware.vdi.logger.config.impl.LoggerMgr;
import com.vmware.vdi.logger.config.impl.NDCStackImpl;
import com.vmware.vdi.logger.config.impl.RollingFileConfigurator;
import com.vmware.vdi.logger.config.impl.StatusLoggerImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each job of the library as a caller joins its classes, reading standard output and files.
 */
class LoggerConfigTest {

    /**
     * JUnit gives each test its own empty directory and deletes it afterwards, so file names can
     * repeat across tests.
     */
    @TempDir
    Path dir;

    /**
     * Kept so that restoreOut can put the real stream back after each test.
     */
    private final PrintStream originalOut = System.out;
    /**
     * Each test instance gets a new buffer, so printed() returns only what the current test wrote.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void resetLogging() {
        // Autoflush pushes each println into the buffer at once; this runs before the test
        // configures any console appender.
        System.setOut(new PrintStream(out, true));
        // Log4j's default configuration, as a program without a config file has; this also forgets a
        // config file set by an earlier test.
        ((LoggerContext) LogManager.getContext(false)).setConfigLocation(null);
        // Tests share the JUnit thread, so entries pushed by an earlier test would otherwise still
        // show in a %x pattern.
        new NDCStackImpl().remove();
    }

    @AfterEach
    void restoreOut() {
        System.setOut(originalOut);
    }

    /**
     * The arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException, and
     * a wrong type throws ClassCastException.
     */
    private static Map<ConfigAttributes, String> attributes(Object... keysAndValues) {
        Map<ConfigAttributes, String> map = new EnumMap<>(ConfigAttributes.class);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((ConfigAttributes) keysAndValues[i], (String) keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Decodes everything captured so far as UTF-8.
     */
    private String printed() {
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The -1 limit keeps trailing empty strings, so a match at the very end still counts, and
     * quote makes the part literal; for example, "a,b," split on "," gives three pieces, so the
     * count is 2.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private String read(String fileName) throws IOException {
        return new String(Files.readAllBytes(dir.resolve(fileName)), StandardCharsets.UTF_8);
    }

    /**
     * No LOGGER_NAME is given, so this sets up the root; the pattern prints the level, the logger
     * name and the message.
     */
    private Map<ConfigAttributes, String> rootConsoleAtInfo() {
        return attributes(ConfigAttributes.LOGGER_LEVEL, "INFO", ConfigAttributes.CONVERSION_PATTERN, "%p %c %m%n");
    }

    @Test
    void consoleShowsLinesAtItsLevelAndHoldsBackLower() throws Exception {
        new ConsoleConfigurator(rootConsoleAtInfo()).configureLogger();
        // A new logger that reuses the console appender by its name leaves the root as it was.
        new ConsoleConfigurator(attributes(ConfigAttributes.LOGGER_LEVEL, "DEBUG",
                ConfigAttributes.CONVERSION_PATTERN, "%p %c %m%n", ConfigAttributes.LOGGER_NAME, "shop.pay")).configureLogger();
        Logger logger = LogManager.getLogger("shop");
        logger.info("opened");
        logger.debug("detail");
        LogManager.getLogger("shop.pay").debug("pay detail");
        // Exact equality shows three things: the DEBUG line of shop is held back by the root at
        // INFO, the DEBUG line of shop.pay passes its own level, and that line is printed only
        // once.
        assertEquals("INFO shop opened" + System.lineSeparator() + "DEBUG shop.pay pay detail" + System.lineSeparator(),
                printed());
    }

    @Test
    void fileAppendsOnlyWhenAskedTo() throws Exception {
        // Both files start with "old" so that appending can be told apart from starting afresh.
        Files.write(dir.resolve("kept.log"), "old\n".getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("fresh.log"), "old\n".getBytes(StandardCharsets.UTF_8));
        new FileConfigurator(attributes(ConfigAttributes.LOG_FILE_NAME, dir.resolve("kept.log").toString(),
                ConfigAttributes.LOGGER_LEVEL, "INFO", ConfigAttributes.CONVERSION_PATTERN, "%m%n",
                ConfigAttributes.LOGGER_NAME, "shop.kept", ConfigAttributes.APPEND_TO_FILE, "true")).configureLogger();
        // No APPEND_TO_FILE is given, and the appender gets its own name so that it stays apart
        // from the kept.log appender.
        new FileConfigurator(attributes(ConfigAttributes.LOG_FILE_NAME, dir.resolve("fresh.log").toString(),
                ConfigAttributes.LOGGER_LEVEL, "INFO", ConfigAttributes.CONVERSION_PATTERN, "%m%n",
                ConfigAttributes.LOGGER_NAME, "shop.fresh", ConfigAttributes.APPENDER_NAME, "Fresh")).configureLogger();
        LogManager.getLogger("shop.kept").info("new");
        LogManager.getLogger("shop.fresh").info("new");
        assertEquals("old\nnew\n", read("kept.log"));
        assertEquals("new\n", read("fresh.log"));
    }

    @Test
    void rollingFileAfterPlainFileRollsIntoItsOwnBackups() throws Exception {
        new FileConfigurator(attributes(ConfigAttributes.LOG_FILE_NAME, dir.resolve("plain.log").toString(),
                ConfigAttributes.LOGGER_LEVEL, "INFO", ConfigAttributes.CONVERSION_PATTERN, "%m%n",
                ConfigAttributes.LOGGER_NAME, "shop.audit")).configureLogger();
        // The plain file and the rolling file have no APPENDER_NAME, yet each is expected to write
        // only its own file.
        new RollingFileConfigurator(attributes(ConfigAttributes.LOG_FILE_NAME, dir.resolve("roll.log").toString(),
                ConfigAttributes.LOGGER_LEVEL, "INFO", ConfigAttributes.CONVERSION_PATTERN, "%p %m%n",
                ConfigAttributes.LOGGER_NAME, "shop.orders", ConfigAttributes.ROLLING_FILE_MAX_FILE_SIZE, "120",
                ConfigAttributes.ROLLING_FILE_MAX_BACKUP_INDEX, "2")).configureLogger();
        LogManager.getLogger("shop.audit").info("audit line");
        // Forty lines against a maximum size of 120 are expected to make roll.log roll more than
        // twice.
        for (int i = 0; i < 40; i++) {
            LogManager.getLogger("shop.orders").info("order line " + i);
        }
        // The live file must use the rolling pattern "%p %m%n", not the plain one.
        assertTrue(read("roll.log").startsWith("INFO order line "));
        assertTrue(Files.exists(dir.resolve("roll.log-1")));
        assertTrue(Files.exists(dir.resolve("roll.log-2")));
        // A backup index of 2 caps the backups at two, so no third one appears however often the
        // file rolls.
        assertFalse(Files.exists(dir.resolve("roll.log-3")));
        assertEquals("audit line\n", read("plain.log"));
    }

    @Test
    void rollingFileKeepsTheDefaultSizeForANonNumericOrZeroSize() throws Exception {
        // "many" is not a number and "0" is zero; both are expected to leave a default size large
        // enough that forty lines never roll.
        for (String size : Arrays.asList("many", "0")) {
            // Each value gets its own file, logger and appender name, so the two runs share
            // nothing.
            new RollingFileConfigurator(attributes(
                    ConfigAttributes.LOG_FILE_NAME, dir.resolve(size + ".log").toString(),
                    ConfigAttributes.LOGGER_LEVEL, "INFO", ConfigAttributes.CONVERSION_PATTERN, "%m%n",
                    ConfigAttributes.LOGGER_NAME, "shop." + size, ConfigAttributes.APPENDER_NAME, size,
                    ConfigAttributes.ROLLING_FILE_MAX_FILE_SIZE, size)).configureLogger();
            for (int i = 0; i < 40; i++) {
                LogManager.getLogger("shop." + size).info("order line " + i);
            }
            // The size is passed as the message, so a failure names the value that rolled.
            assertFalse(Files.exists(dir.resolve(size + ".log-1")), size);
        }
    }

    @Test
    void levelChangesTheRootAndAnExistingLogger() throws Exception {
        new ConsoleConfigurator(rootConsoleAtInfo()).configureLogger();
        // Without LOGGER_NAME the level applies to the root, so a DEBUG line from app reaches the
        // root console.
        new LevelConfigurator(attributes(ConfigAttributes.LOGGER_LEVEL, "DEBUG")).configureLogger();
        LogManager.getLogger("app").debug("root detail");
        // shop gets its own console appender named ShopConsole at INFO; the next configurator
        // raises shop to WARN.
        new ConsoleConfigurator(attributes(ConfigAttributes.LOGGER_LEVEL, "INFO",
                ConfigAttributes.CONVERSION_PATTERN, "%p %c %m%n", ConfigAttributes.LOGGER_NAME, "shop",
                ConfigAttributes.APPENDER_NAME, "ShopConsole")).configureLogger();
        new LevelConfigurator(attributes(ConfigAttributes.LOGGER_LEVEL, "WARN",
                ConfigAttributes.LOGGER_NAME, "shop")).configureLogger();
        LogManager.getLogger("shop").info("shop info");
        LogManager.getLogger("shop").warn("shop warn");
        String printed = printed();
        assertTrue(printed.contains("DEBUG app root detail"), printed);
        // shop is now at WARN, so its INFO line is dropped.
        assertFalse(printed.contains("shop info"), printed);
        // Exactly one copy is expected even though both the root and shop have a console appender.
        assertEquals(1, count(printed, "WARN shop shop warn"), printed);
    }

    @Test
    void levelCreatesANewLoggerThatWritesOnce() throws Exception {
        new ConsoleConfigurator(rootConsoleAtInfo()).configureLogger();
        // shop.pay has not been configured before; its level alone lets its DEBUG line reach the
        // root console.
        new LevelConfigurator(attributes(ConfigAttributes.LOGGER_LEVEL, "DEBUG",
                ConfigAttributes.LOGGER_NAME, "shop.pay")).configureLogger();
        // This call also names an appender; the counts of one below require that neither call
        // prints a line twice.
        new LevelConfigurator(attributes(ConfigAttributes.LOGGER_LEVEL, "WARN",
                ConfigAttributes.LOGGER_NAME, "shop.ship", ConfigAttributes.APPENDER_NAME, "Console")).configureLogger();
        LogManager.getLogger("shop.pay").debug("pay detail");
        LogManager.getLogger("shop.pay").trace("pay trace");
        LogManager.getLogger("shop.ship").warn("ship warn");
        LogManager.getLogger("shop.ship").info("ship info");
        String printed = printed();
        assertEquals(1, count(printed, "DEBUG shop.pay pay detail"), printed);
        assertEquals(1, count(printed, "WARN shop.ship ship warn"), printed);
        // TRACE is below shop.pay's DEBUG and INFO is below shop.ship's WARN, so both lines are
        // dropped.
        assertFalse(printed.contains("pay trace") || printed.contains("ship info"), printed);
    }

    @Test
    void configFileReplacesTheSetUpAndAMissingFileIsRefused() throws Exception {
        Path logFile = dir.resolve("from-config.log");
        Path configFile = dir.resolve("log4j2.xml");
        // A minimal Log4j 2 XML configuration: one File appender F with the pattern "%p %m%n",
        // attached to the root at info.
        String xml = "<Configuration><Appenders><File name=\"F\" fileName=\"" + logFile + "\">"
                     + "<PatternLayout pattern=\"%p %m%n\"/></File></Appenders>"
                     + "<Loggers><Root level=\"info\"><AppenderRef ref=\"F\"/></Root></Loggers></Configuration>";
        Files.write(configFile, xml.getBytes(StandardCharsets.UTF_8));
        new ConfigFileConfigurator(attributes(ConfigAttributes.CONFIG_FILE, configFile.toString())).configureLogger();
        LogManager.getLogger("shop").info("configured");
        // The line reaches the file named in the XML, so the configuration file took effect.
        assertEquals("INFO configured\n", read("from-config.log"));
        // A second file replaces the set-up of the first.
        Files.write(dir.resolve("second.xml"), xml.replace("from-config", "second").getBytes(StandardCharsets.UTF_8));
        new ConfigFileConfigurator(attributes(ConfigAttributes.CONFIG_FILE, dir.resolve("second.xml").toString())).configureLogger();
        LogManager.getLogger("shop").info("second");
        // second.log holds only the line logged after the switch.
        assertEquals("INFO second\n", read("second.log"));

        // Building this succeeds because the constructor only checks that CONFIG_FILE is
        // non-empty; the missing file is refused when configureLogger runs.
        ConfigFileConfigurator missing = new ConfigFileConfigurator(attributes(ConfigAttributes.CONFIG_FILE,
                dir.resolve("absent.xml").toString()));
        assertThrows(ConfigurationException.class, missing::configureLogger);
    }

    @Test
    void attributesAreListedAndAMissingMandatoryOneIsRefused() throws Exception {
        // configureLogger is never called, so the relative path app.log is never created.
        Configurator file = new FileConfigurator(attributes(ConfigAttributes.LOG_FILE_NAME, "app.log",
                ConfigAttributes.LOGGER_LEVEL, "INFO", ConfigAttributes.CONVERSION_PATTERN, "%m%n"));
        assertEquals("Log4j 2.x File Configuration.", file.getConfigurationName());
        assertEquals(Arrays.asList(ConfigAttributes.LOG_FILE_NAME, ConfigAttributes.LOGGER_LEVEL,
                ConfigAttributes.CONVERSION_PATTERN), file.getConfigurationAttributes().getMandatoryAttributes());
        // A second call must not see what the first one added.
        file.getConfigurationAttributes().getOptionalAttributes();
        // The base list comes first and the file configurator adds APPEND_TO_FILE after it; if the
        // base list were shared between calls, APPEND_TO_FILE would appear twice by now.
        assertEquals(Arrays.asList(ConfigAttributes.LOGGER_NAME, ConfigAttributes.ATTACH_TO_EXISTING_LOGGER,
                ConfigAttributes.APPEND_TO_FILE), file.getConfigurationAttributes().getOptionalAttributes());

        // The base constructor throws before configureLogger exists to call, and its message names
        // the missing attribute.
        ConfigurationException missing = assertThrows(ConfigurationException.class,
                () -> new FileConfigurator(attributes(ConfigAttributes.LOGGER_LEVEL, "INFO",
                        ConfigAttributes.CONVERSION_PATTERN, "%m%n")));
        assertTrue(missing.getMessage().contains("LOG_FILE_NAME"), missing.getMessage());
        // An empty CONVERSION_PATTERN counts as missing.
        assertThrows(ConfigurationException.class,
                () -> new ConsoleConfigurator(attributes(ConfigAttributes.LOGGER_LEVEL, "INFO",
                        ConfigAttributes.CONVERSION_PATTERN, "")));
    }

    @Test
    void nestedDiagnosticStackShowsInPatternAndPassesToAnotherThread() throws Exception {
        ILogStack<String> ndc = new NDCStackImpl();
        new ConsoleConfigurator(attributes(ConfigAttributes.LOGGER_LEVEL, "INFO",
                ConfigAttributes.CONVERSION_PATTERN, "%x %m%n")).configureLogger();
        ndc.push("order-7");
        ndc.push("payment");
        LogManager.getLogger("shop").info("charged");
        // %x prints the stack from bottom to top as a bracketed list.
        assertEquals("[order-7, payment] charged" + System.lineSeparator(), printed());
        assertEquals(2, ndc.getDepth());
        assertEquals("payment", ndc.peek());

        // The copy is taken on the test thread; the worker thread starts with its own stack and
        // installs the copy in it.
        Stack<String> copy = ndc.cloneStack();
        AtomicReference<String> seen = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            ILogStack<String> workerNdc = new NDCStackImpl();
            workerNdc.inherit(copy);
            seen.set(workerNdc.getDepth() + " " + workerNdc.pop() + " " + workerNdc.peek());
        });
        worker.start();
        // join makes sure the worker has finished before seen is read.
        worker.join();
        // The worker saw both entries, popped "payment" and then saw "order-7" on top.
        assertEquals("2 payment order-7", seen.get());

        // The worker's pop did not touch this thread's stack, so "payment" is still on top here.
        assertEquals("payment", ndc.pop());
        assertEquals(1, ndc.getDepth());
        ndc.clear();
        assertEquals(0, ndc.getDepth());
        ndc.push("again");
        // remove after a push leaves a depth of 0, just as clear does.
        ndc.remove();
        assertEquals(0, ndc.getDepth());
    }

    @Test
    void statusLoggerLevelIsSetAndRead() {
        // The status logger is shared by the whole JVM, so its level is saved here and restored in
        // the finally block for later tests.
        LogLevel before = StatusLoggerImpl.getInstance().getCurrentLoggingLevel();
        try {
            StatusLoggerImpl.getInstance().setLoggingLevel(LogLevel.DEBUG);
            assertEquals(LogLevel.DEBUG, StatusLoggerImpl.getInstance().getCurrentLoggingLevel());
        } finally {
            StatusLoggerImpl.getInstance().setLoggingLevel(before);
        }
    }

    @Test
    void shutdownStopsALoggerTakenBefore() throws Exception {
        new ConsoleConfigurator(rootConsoleAtInfo()).configureLogger();
        Logger logger = LogManager.getLogger("shop");
        logger.info("before");
        // A logger taken before shutdown is expected to write nothing afterwards, so only "before"
        // is printed.
        LoggerMgr.getInstance().shutdownLogger();
        logger.info("after");
        assertEquals("INFO shop before" + System.lineSeparator(), printed());
    }

    @Test
    void jansiSwitchFollowsTheEnableProperty() {
        String enable = "vmware.enable.log4j.JAnsi";
        try {
            // Cleared first so that the case of an absent property is tested: absent gives
            // skipJansi "true", "Yes" in any case gives "false", and "no" gives "true".
            System.clearProperty(enable);
            InitSysVarsImpl.getInstance().initSysVars();
            assertEquals("true", System.getProperty("log4j.skipJansi"));
            System.setProperty(enable, "Yes");
            InitSysVarsImpl.getInstance().initSysVars();
            assertEquals("false", System.getProperty("log4j.skipJansi"));
            System.setProperty(enable, "no");
            InitSysVarsImpl.getInstance().initSysVars();
            assertEquals("true", System.getProperty("log4j.skipJansi"));
        } finally {
            // Both properties are cleared so that later tests start without them.
            System.clearProperty(enable);
            System.clearProperty("log4j.skipJansi");
        }
    }

}
