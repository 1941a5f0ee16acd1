package it.mm.util;

/**
 * Utility class for error logging.
 */
public final class ErrorLogger {
    private static ErrorLogger instance = null;
    
    private ErrorLogger() {
    }
    
    /**
     * Logs an exception.
     *
     * @param e The exception to log
     */
    public static void logException(Exception e) {
        if (instance == null) {
            instance = new ErrorLogger();
        }
        
        instance.doLogException(e);
    }
    
    /**
     * Logs an exception to the console.
     *
     * @param e The exception to log
     */
    private void doLogException(Exception e) {
        e.printStackTrace();
    }
}
