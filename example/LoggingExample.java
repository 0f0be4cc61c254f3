/*
 * Configures logging in two steps and then writes through it: a console appender on the root at
 * INFO, and a DEBUG rolling file for the logger example.orders inside the folder named by the
 * first argument. Both configurators run before any logger writes. A diagnostic entry is pushed so
 * that the %x pattern tags every line logged until it is popped. The logger manager is shut down
 * last, once nothing more is logged.
 */
import com.vmware.vdi.logger.ILogStack;
import com.vmware.vdi.logger.config.ConfigAttributes;
import com.vmware.vdi.logger.config.impl.ConsoleConfigurator;
import com.vmware.vdi.logger.config.impl.LoggerMgr;
import com.vmware.vdi.logger.config.impl.NDCStackImpl;
import com.vmware.vdi.logger.config.impl.RollingFileConfigurator;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sets up a console appender on the root and a rolling file for one logger in the folder given as
 * the only argument, logs a few lines and shuts logging down.
 */
public class LoggingExample {

    public static void main(String[] args) throws Exception {
        Map<ConfigAttributes, String> console = new EnumMap<>(ConfigAttributes.class);
        console.put(ConfigAttributes.LOGGER_LEVEL, "INFO");
        console.put(ConfigAttributes.CONVERSION_PATTERN, "%-5p %c %x - %m%n");
        new ConsoleConfigurator(console).configureLogger();

        Map<ConfigAttributes, String> rolling = new EnumMap<>(ConfigAttributes.class);
        // With no argument, args[0] throws ArrayIndexOutOfBoundsException before any logging is
        // set up; File joins the folder and the name with the platform separator.
        rolling.put(ConfigAttributes.LOG_FILE_NAME, new File(args[0], "orders.log").getPath());
        rolling.put(ConfigAttributes.LOGGER_LEVEL, "DEBUG");
        rolling.put(ConfigAttributes.CONVERSION_PATTERN, "%d %-5p %c %x - %m%n");
        rolling.put(ConfigAttributes.LOGGER_NAME, "example.orders");
        rolling.put(ConfigAttributes.ROLLING_FILE_MAX_FILE_SIZE, "200");
        rolling.put(ConfigAttributes.ROLLING_FILE_MAX_BACKUP_INDEX, "3");
        new RollingFileConfigurator(rolling).configureLogger();

        ILogStack<String> ndc = new NDCStackImpl();
        ndc.push("order-42");
        Logger app = LogManager.getLogger("example");
        Logger orders = LogManager.getLogger("example.orders");
        app.info("Logging set up; the orders go to {}", args[0]);
        app.debug("Not shown: the console is at INFO");
        app.warn("Stock is low");
        // These four DEBUG lines pass the DEBUG level set for example.orders, so they reach
        // orders.log even though the root console is at INFO.
        for (int line = 1; line <= 4; line++) {
            orders.debug("Order line {} checked", line);
        }
        orders.info("Order placed");
        ndc.pop();
        app.info("Done");
        LoggerMgr.getInstance().shutdownLogger();
    }

}
