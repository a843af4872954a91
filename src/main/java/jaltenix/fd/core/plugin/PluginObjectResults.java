/*
 * Records when each package object of a partial deploy started and ended, and with what status,
 * and writes them to results.xml in the object results directory.
 */
package jaltenix.fd.core.plugin;

import jaltenix.fd.core.partial.pojo.DeployStatusEnum;
import jaltenix.fd.core.partial.pojo.PackageObject;
import jaltenix.fd.core.partial.util.BuildManifestXMLUtil;
import jaltenix.fd.core.workflow.WorkflowExecutionContext;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.time.Instant;
import java.util.List;

public class PluginObjectResults
{
  private final WorkflowExecutionContext mContext;

  public PluginObjectResults(WorkflowExecutionContext pContext)
  {
    mContext = pContext;
  }

  public void setStartTimeForPackageObject(PackageObject pPackageObject)
  {
    pPackageObject.setStartTime(Instant.now());
  }

  /**
   * Records the status, and now as the object's end.
   */
  public void updateStatusForPackageObject(PackageObject pPackageObject, DeployStatusEnum pStatus)
  {
    pPackageObject.setDeployStatus(pStatus);
    pPackageObject.setEndTime(Instant.now());
  }

  /**
   * Writes every package object of the context, with what has been recorded for it.
   */
  public void writeXml()
    throws FlexCheckedException
  {
    String xmlString = BuildManifestXMLUtil.singleton().marshal(mContext.getPackageObjects());
    FlexFileUtils.write(new File(mContext.getObjectResultsDirectory(), "results.xml"), List.of(xmlString));
  }
}
