/*
 * Lists the four outcomes a test result can be recorded with.
 */
package jaltenix.fd.core.testing;

public enum TestResultStatus
{
    PASSED,
    FAILED,
    SKIPPED,
    ERROR;
}
