/*
 * Stand-in for the maker's common library, which no registry serves: holds the REST connect and
 * read timeout settings for the process.
 */
package jaltenix.ff.common.core.rest;

public class FlexRESTSettings
{
  private static final FlexRESTSettings sSettings = new FlexRESTSettings();

  private volatile String mConnectTimeoutConfig;
  private volatile String mReadTimeoutConfig;

  public static FlexRESTSettings singleton()
  {
    return sSettings;
  }

  public void setConnectTimeoutConfig(String pConnectTimeoutConfig)
  {
    mConnectTimeoutConfig = pConnectTimeoutConfig;
  }

  public String getConnectTimeoutConfig()
  {
    return mConnectTimeoutConfig;
  }

  public void setReadTimeoutConfig(String pReadTimeoutConfig)
  {
    mReadTimeoutConfig = pReadTimeoutConfig;
  }

  public String getReadTimeoutConfig()
  {
    return mReadTimeoutConfig;
  }
}
