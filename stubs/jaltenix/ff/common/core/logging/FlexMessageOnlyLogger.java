/*
 * Stand-in for the maker's common library, which no registry serves: prints bare lines, with no
 * level or source, on standard output.
 */
package jaltenix.ff.common.core.logging;

public class FlexMessageOnlyLogger
{
  private static final FlexMessageOnlyLogger sLogger = new FlexMessageOnlyLogger();

  public static FlexMessageOnlyLogger singleton()
  {
    return sLogger;
  }

  public void log(String pMessage)
  {
    System.out.println(pMessage);
  }
}
