/*
 * One project object in the package of a partial build or deploy. A deploy records on it when the
 * object started and ended and with what status; all three stay null until then.
 */
package jaltenix.fd.core.partial.pojo;

import jaltenix.ff.common.core.pojos.BasePOJO;

import java.time.Instant;

public class PackageObject extends BasePOJO
{
  private static final long serialVersionUID = 1L;

  private final ProjectObject mProjectObject;
  private Instant mStartTime;
  private Instant mEndTime;
  private DeployStatusEnum mDeployStatus;

  public PackageObject(ProjectObject pProjectObject)
  {
    mProjectObject = pProjectObject;
  }

  public ProjectObject getProjectObject()
  {
    return mProjectObject;
  }

  public Instant getStartTime()
  {
    return mStartTime;
  }

  public void setStartTime(Instant pStartTime)
  {
    mStartTime = pStartTime;
  }

  public Instant getEndTime()
  {
    return mEndTime;
  }

  public void setEndTime(Instant pEndTime)
  {
    mEndTime = pEndTime;
  }

  public DeployStatusEnum getDeployStatus()
  {
    return mDeployStatus;
  }

  public void setDeployStatus(DeployStatusEnum pDeployStatus)
  {
    mDeployStatus = pDeployStatus;
  }
}
