/*
 * The outcome of deploying one package object.
 */
package jaltenix.fd.core.partial.pojo;

public enum DeployStatusEnum
{
  SUCCESS,
  FAILED;
}
