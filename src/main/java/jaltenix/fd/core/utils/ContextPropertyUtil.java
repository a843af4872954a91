/*
 * Turns a workflow execution context into lists of string EnvironmentKeyValue pairs, covering
 * project properties, per-instance properties, fixed FD_ metadata, process environment variables
 * and workflow inputs. The constructor keeps the context and its project, instance and input maps,
 * and every getter builds a new list from them. Values are converted with toString. By default,
 * entries with a null value are dropped, and overloads can keep them with a null value instead.
 * getAllProperties joins the groups in project, instance, metadata, system environment and input
 * order without removing duplicate keys.
 */
package jaltenix.fd.core.utils;

import jaltenix.fd.core.Environment;
import jaltenix.fd.core.Instance;
import jaltenix.fd.core.Project;
import jaltenix.fd.core.PropertyValue;
import jaltenix.fd.core.workflow.WorkflowExecutionContext;
import jaltenix.ff.common.core.externalprocess.EnvironmentKeyValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContextPropertyUtil
{
    //
    // Instance Members
    //

    private final WorkflowExecutionContext      mWorkflowExecutionContext;
    /**
     * Holds the project properties by name, as fetched from the context at construction.
     */
    private final Map<String,PropertyValue>
                                                mContextProjectProperties;
    /**
     * Maps each instance code to that instance's properties by name.
     */
    private final Map<String,Map<String,PropertyValue>>
                                                mContextInstanceProperties;
    private final Map<String, PropertyValue>
                                                mContextInputs;


    //
    // Constructors
    //

    public ContextPropertyUtil(WorkflowExecutionContext pContext)
    {
        // The maps are taken from the context once here, and later getters read these references.
        this.mWorkflowExecutionContext      = pContext;
        this.mContextProjectProperties      = pContext.getProperties().getPropertyMap();
        this.mContextInstanceProperties     = pContext.getProperties().getInstancePropertyMap();
        this.mContextInputs                 = pContext.getInputMap();
    }


    //
    // Instance Methods
    //

    public WorkflowExecutionContext getWorkflowExecutionContext()
    {
        return(this.mWorkflowExecutionContext);
    }

    /**
     * Same as the overload with pIncludeNullValues false, so null-valued project properties are
     * left out.
     */
    public List<EnvironmentKeyValue> getProjectProperties()
    {
        return(this.getProjectProperties(false));
    }

    /**
     * A non-null value becomes its toString text. A null value adds an entry with a null value
     * only when pIncludeNullValues is true; otherwise the key is skipped. The encrypted flag is
     * copied from the PropertyValue either way.
     */
    public List<EnvironmentKeyValue> getProjectProperties(boolean pIncludeNullValues)
    {
        List<EnvironmentKeyValue>   propertyList            = new ArrayList<EnvironmentKeyValue>();
        Map<String,PropertyValue>   projectProperties       = this.mContextProjectProperties;
        PropertyValue               pv                      = null;

        for (String key : projectProperties.keySet())
        {
            pv = projectProperties.get(key);

            if (pv.getValue() != null)
            {
                // A value of zero or empty text is still non-null and is kept.
                propertyList.add(new EnvironmentKeyValue(key, pv.getValue().toString(), pv.isIsEncrypted()));
            }
            else if (pIncludeNullValues == true)
            {
                propertyList.add(new EnvironmentKeyValue(key, null, pv.isIsEncrypted()));
            }
        }

        return(propertyList);
    }

    public List<EnvironmentKeyValue> getInstanceProperties(String pInstance, boolean pPrefixInstanceOnKey)
    {
        return(this.getInstanceProperties(pInstance, pPrefixInstanceOnKey, false));
    }

    /**
     * Keys and encrypted flags come from the instance's map, but each value is fetched through the
     * context's getPropertyValue for that instance and key. An unknown instance code gives an
     * empty list.
     */
    public List<EnvironmentKeyValue> getInstanceProperties(String pInstance, boolean pPrefixInstanceOnKey, boolean pIncludeNullValues)
    {
        String                              propertyValue           = null;
        List<EnvironmentKeyValue>           instancePropertyList    = new ArrayList<EnvironmentKeyValue>();
        Map<String,PropertyValue>           instancePropertyMap     = this.mContextInstanceProperties.get(pInstance);
        if (instancePropertyMap != null)
        {
            Object                              objectValue     = null;
            PropertyValue                       pv              = null;
            String                              finalKey        = null;

            for (String key : instancePropertyMap.keySet())
            {
                // Get the property value
                pv          = instancePropertyMap.get(key);
                objectValue = this.mWorkflowExecutionContext.getPropertyValue(pInstance, key);

                // propertyValue is reset for every key; without the else branch, a null value
                // would inherit the previous key's text.
                if (objectValue != null)
                {
                    propertyValue = objectValue.toString();
                }
                else
                {
                    propertyValue = null;
                }

                finalKey = null;

                // Perform Key logic
                if (pPrefixInstanceOnKey)
                {
                    finalKey = pInstance + "_" + key;
                }
                else
                {
                    finalKey = key;
                }

                // A null value is kept only on request; a non-null value is always added.
                if ((propertyValue != null) || (pIncludeNullValues == true))
                {
                    instancePropertyList.add(new EnvironmentKeyValue(finalKey, propertyValue, pv.isIsEncrypted()));
                }
            }
        }

        return(instancePropertyList);
    }

    public List<EnvironmentKeyValue> getCurrentInstanceProperties(boolean pPrefixInstanceOnKey)
    {
        return(this.getCurrentInstanceProperties(pPrefixInstanceOnKey, false));
    }

    /**
     * Delegates with the code of the context's current instance.
     */
    public List<EnvironmentKeyValue> getCurrentInstanceProperties(boolean pPrefixInstanceOnKey, boolean pIncludeNullValues)
    {
        return(this.getInstanceProperties(this.getWorkflowExecutionContext()
                                                .getInstance()
                                                .getCode(), pPrefixInstanceOnKey, pIncludeNullValues));
    }

    /**
     * Uses the null-dropping overload, so only non-null values appear. The current instance
     * appears twice, prefixed from the loop and unprefixed at the end, for example "DEV1_URL" and
     * "URL".
     */
    public List<EnvironmentKeyValue> getAllInstanceProperties()
    {
        List<EnvironmentKeyValue> instancePropertyList = new ArrayList<EnvironmentKeyValue>();

        // Get properties of all Instances, keys prefixed with the Instance code
        for (String instanceCode : this.mContextInstanceProperties.keySet())
        {
            instancePropertyList.addAll(this.getInstanceProperties(instanceCode, true));
        }

        // Get current Instance properties last, keys without prefix
        instancePropertyList.addAll(this.getInstanceProperties(this.getWorkflowExecutionContext().getInstance().getCode(), false));

        return(instancePropertyList);
    }

    /**
     * Builds fixed keys for the context's working, artifact, temp, report, result, transfer and
     * backup directories, plus the environment, instance and project names, all unencrypted. The
     * TARGET_GROUP entries reuse the instance code and name. Environment, instance and project are
     * dereferenced without checks, so each must be set on the context.
     */
    public List<EnvironmentKeyValue> getMetaDataProperties()
    {
        List<EnvironmentKeyValue> metaDataPropertyList = new ArrayList<EnvironmentKeyValue>();

        metaDataPropertyList.add(new EnvironmentKeyValue("FD_BASE_WORKING_DIR",
                                this.getWorkflowExecutionContext().getBaseWorkingDirectory(), false));

        metaDataPropertyList.add(new EnvironmentKeyValue("FD_WORKING_DIR",
                                this.getWorkflowExecutionContext().getWorkingDirectory(), false));

        metaDataPropertyList.add(new EnvironmentKeyValue( "FD_ARTIFACTS_DIR",
                                this.getWorkflowExecutionContext().getArtifactsDirectory(), false));

        metaDataPropertyList.add(new EnvironmentKeyValue( "FD_TEMP_DIR",
                                this.getWorkflowExecutionContext().getTempDirectory(), false));

        metaDataPropertyList.add(new EnvironmentKeyValue( "FD_REPORTS_DIR",
                                this.getWorkflowExecutionContext().getReportsDirectory(), false));

        metaDataPropertyList.add(new EnvironmentKeyValue( "FD_TEST_RESULTS_DIR",
                                this.getWorkflowExecutionContext().getTestResultsDirectory(), false));

        metaDataPropertyList.add(new EnvironmentKeyValue( "FD_SCAN_RESULTS_DIR",
                                this.getWorkflowExecutionContext().getScanResultsDirectory(), false));

        metaDataPropertyList.add(new EnvironmentKeyValue("FD_OBJECT_RESULTS_DIR",
                                this.getWorkflowExecutionContext().getObjectResultsDirectory(), false));

        metaDataPropertyList.add(new EnvironmentKeyValue("FD_TRANSFER_DIR",
                                this.getWorkflowExecutionContext().getTransferDirectory(), false));

        metaDataPropertyList.add(new EnvironmentKeyValue("FD_BACKUPS_DIR",
                                this.getWorkflowExecutionContext().getBackupsDirectory(), false));

        Environment env = this.getWorkflowExecutionContext().getEnvironment();

        metaDataPropertyList.add(new EnvironmentKeyValue("FD_ENVIRONMENT_CODE", env.getCode(), false));
        metaDataPropertyList.add(new EnvironmentKeyValue("FD_ENVIRONMENT_NAME", env.getName(), false));

        Instance instance = this.getWorkflowExecutionContext().getInstance();

        metaDataPropertyList.add(new EnvironmentKeyValue("FD_INSTANCE_CODE", instance.getCode(), false));
        metaDataPropertyList.add(new EnvironmentKeyValue("FD_TARGET_GROUP_CODE", instance.getCode(), false));
        metaDataPropertyList.add(new EnvironmentKeyValue("FD_INSTANCE_NAME", instance.getName(), false));
        metaDataPropertyList.add(new EnvironmentKeyValue("FD_TARGET_GROUP_NAME", instance.getName(), false));

        Project project = this.getWorkflowExecutionContext().getProject();

        metaDataPropertyList.add(new EnvironmentKeyValue("FD_PROJECT_NAME", project.getName(), false));

        return(metaDataPropertyList);
    }

    /**
     * Copies the process environment from System.getenv, skipping every variable whose name equals
     * a key produced by getAllInstanceProperties, prefixed or not. Because that list drops null
     * values, an instance property with a null value does not hide a variable of the same name.
     * Example: with a non-null instance property PATH on the current instance, the process PATH is
     * left out.
     */
    public List<EnvironmentKeyValue> getSysEnvProperties()
    {
        List<EnvironmentKeyValue>   propertyList        = new ArrayList<EnvironmentKeyValue>();
        Map<String,String>          envMap              = System.getenv();
        List<EnvironmentKeyValue>   instanceProperties  = this.getAllInstanceProperties();
        List<String>                instanceKeys        = new ArrayList<String>();

        for (EnvironmentKeyValue instanceProperty : instanceProperties)
        {
            instanceKeys.add(instanceProperty.getKey());
        }

        for (String key : envMap.keySet())
        {
            if (instanceKeys.contains(key) == false)
            {
                // Don't mask system environment variables
                propertyList.add(new EnvironmentKeyValue(key, envMap.get(key), false));
            }
        }

        return(propertyList);
    }

    /**
     * Null input values are always skipped, and no overload keeps them. Other values are added as
     * toString text with their encrypted flag.
     */
    public List<EnvironmentKeyValue> getInputs()
    {
        List<EnvironmentKeyValue>   propertyList    = new ArrayList<EnvironmentKeyValue>();
        String                      value           = null;

        for (String key : mContextInputs.keySet())
        {
            PropertyValue pv = this.mContextInputs.get(key);

            Object val = pv.getValue();

            if (val != null)
            {
                value = val.toString();

                propertyList.add(new EnvironmentKeyValue(key, value, pv.isIsEncrypted()));
            }
        }

        return(propertyList);
    }

    /**
     * Groups are appended in a fixed order and nothing is merged, so a name defined in several
     * groups yields several entries, with inputs last.
     */
    public List<EnvironmentKeyValue> getAllProperties()
    {
        List<EnvironmentKeyValue> propertyList = new ArrayList<EnvironmentKeyValue>();

        propertyList.addAll(this.getProjectProperties());
        propertyList.addAll(this.getAllInstanceProperties());
        propertyList.addAll(this.getMetaDataProperties());
        propertyList.addAll(this.getSysEnvProperties());
        propertyList.addAll(this.getInputs());

        return(propertyList);
    }
}
