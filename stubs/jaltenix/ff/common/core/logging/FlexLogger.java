/*
 * Stand-in for the maker's common library, which no registry serves: a class logger over
 * java.util.logging, with {0}-style placeholders in its messages.
 */
package jaltenix.ff.common.core.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FlexLogger
{
  private final Logger mLogger;

  private FlexLogger(String pName)
  {
    mLogger = Logger.getLogger(pName);
  }

  public static FlexLogger getLogger(String pName)
  {
    return new FlexLogger(pName);
  }

  public void logInfo(String pMethodName, String pMessage)
  {
    mLogger.logp(Level.INFO, mLogger.getName(), pMethodName, pMessage);
  }

  public void logInfo(String pMethodName, String pMessage, Object[] pParams)
  {
    mLogger.logp(Level.INFO, mLogger.getName(), pMethodName, pMessage, pParams);
  }

  public void logInfoEntering(String pMethodName)
  {
    logInfo(pMethodName, "Entering");
  }

  public void logInfoExiting(String pMethodName, Object pResult)
  {
    logInfo(pMethodName, "Exiting with {0}", new Object[] { pResult });
  }

  public void logWarning(String pMethodName, String pMessage, Throwable pThrown)
  {
    mLogger.logp(Level.WARNING, mLogger.getName(), pMethodName, pMessage, pThrown);
  }
}
