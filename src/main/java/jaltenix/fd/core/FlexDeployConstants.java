/*
 * Constants shared across the library.
 */
package jaltenix.fd.core;

public final class FlexDeployConstants
{
  /**
   * The platform's line separator, used to join rewritten lines.
   */
  public static final String LINE_SEPARATOR = System.lineSeparator();

  private FlexDeployConstants()
  {
  }
}
