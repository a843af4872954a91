/*
 * Flattens a workflow execution context into lists of PropertyObjectValue entries that keep each
 * raw Object value and its encrypted flag. The constructor reads the project, per-instance and
 * input maps from the context once, and each getter then builds a fresh list from them.
 * getAllProperties concatenates the project, instance, metadata and input lists in that order.
 * Values are not converted to strings, null values are kept, and duplicate keys are not merged, so
 * callers see every entry in list order.
 */
package jaltenix.fd.core.utils;

import jaltenix.fd.core.Environment;
import jaltenix.fd.core.Instance;
import jaltenix.fd.core.Project;
import jaltenix.fd.core.PropertyValue;
import jaltenix.fd.core.workflow.WorkflowExecutionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContextObjectPropertyUtil
{
    //
    // Instance Members
    //

    private WorkflowExecutionContext mWorkflowExecutionContext      = null;
    private Map<String,PropertyValue> mContextProjectProperties     = null;
    /**
     * The outer key is an instance code; the inner map holds that instance's properties by name.
     */
    private Map<String,Map<String,PropertyValue>>
                                      mContextInstanceProperties    = null;
    private Map<String, PropertyValue> mContextInputs               = null;


    //
    // Constructors
    //

    public ContextObjectPropertyUtil(WorkflowExecutionContext pContext)
    {
        // The property and input maps are fetched from the context once here, so the getters read
        // the maps obtained at construction rather than asking the context again.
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
        return mWorkflowExecutionContext;
    }

    /**
     * Adds one entry per project property, with the value passed through as the stored Object,
     * null included.
     */
    public List<PropertyObjectValue> getProjectProperties()
    {
        List<PropertyObjectValue> propertyList = new ArrayList<PropertyObjectValue>();

        for (String key : this.mContextProjectProperties.keySet())
        {
            PropertyValue pv      = this.mContextProjectProperties.get(key);

            // pv is read without a null check, so every key must map to a non-null PropertyValue.
            propertyList.add(new PropertyObjectValue(key, pv.getValue(), pv.isIsEncrypted()));
        }

        return propertyList;
    }

    /**
     * Returns an empty list when the instance code has no map. The map supplies only the keys and
     * the encrypted flags; each value comes from the context's getPropertyValue for that instance
     * and key.
     */
    public List<PropertyObjectValue> getInstanceProperties(String pInstance, boolean pPrefixInstanceOnKey)
    {
        List<PropertyObjectValue> instancePropertyList  = new ArrayList<PropertyObjectValue>();
        Map<String,PropertyValue> instancePropertyMap   = this.mContextInstanceProperties.get(pInstance);
        Object propertyValue                            = null;
        PropertyValue pv                                = null;
        String finalKey = null;

        if (instancePropertyMap != null)
        {
            for (String key : instancePropertyMap.keySet())
            {
                pv            = instancePropertyMap.get(key);
                // The value is looked up through the context rather than taken from pv.getValue();
                // pv is used for the encrypted flag only.
                propertyValue = this.mWorkflowExecutionContext.getPropertyValue(pInstance, key);

                finalKey = null;

                // With prefixing, instance DEV1 and key URL give "DEV1_URL".
                if (pPrefixInstanceOnKey)
                {
                    finalKey = pInstance + "_" + key;
                }
                else
                {
                    finalKey = key;
                }

                instancePropertyList.add(new PropertyObjectValue(finalKey, propertyValue, pv.isIsEncrypted()));
            }
        }

        return instancePropertyList;
    }

    public List<PropertyObjectValue> getCurrentInstanceProperties(boolean pPrefixInstanceOnKey)
    {
        // Uses the code of the context's current instance; keys are prefixed only when asked.
        return this.getInstanceProperties(this.getWorkflowExecutionContext()
                                                .getInstance()
                                                .getCode(), pPrefixInstanceOnKey);
    }

    /**
     * The current instance ends up twice: once prefixed through the loop and once unprefixed at
     * the end. Example: current instance DEV1 with key URL yields both "DEV1_URL" and "URL".
     */
    public List<PropertyObjectValue> getAllInstanceProperties()
    {
        List<PropertyObjectValue>   instancePropertyList    = new ArrayList<PropertyObjectValue>();


        // Get properties of all Instances, keys prefixed with the Instance code
        for (String instanceCode : this.mContextInstanceProperties.keySet())
        {
            instancePropertyList.addAll(this.getInstanceProperties(instanceCode, true));
        }

        // Get current Instance properties last, keys without prefix
        instancePropertyList.addAll(this.getInstanceProperties(this.getWorkflowExecutionContext().getInstance().getCode(), false));

        return instancePropertyList;
    }

    /**
     * Builds fixed FD_ keys for the context's directories, environment, instance and project, none
     * flagged encrypted. The target group entries repeat the instance code and name under a second
     * key.
     */
    public List<PropertyObjectValue>  getMetaDataProperties()
    {
        List<PropertyObjectValue> metaDataPropertyList = new ArrayList<PropertyObjectValue>();

        metaDataPropertyList.add(new PropertyObjectValue("FD_BASE_WORKING_DIR",
                this.getWorkflowExecutionContext().getBaseWorkingDirectory(), false));

        metaDataPropertyList.add(new PropertyObjectValue("FD_WORKING_DIR",
                this.getWorkflowExecutionContext().getWorkingDirectory(), false));

        metaDataPropertyList.add(new PropertyObjectValue( "FD_ARTIFACTS_DIR",
                this.getWorkflowExecutionContext().getArtifactsDirectory(), false));

        metaDataPropertyList.add(new PropertyObjectValue( "FD_TEMP_DIR",
                this.getWorkflowExecutionContext().getTempDirectory(), false));

        metaDataPropertyList.add(new PropertyObjectValue( "FD_REPORTS_DIR",
                this.getWorkflowExecutionContext().getReportsDirectory(), false));

        metaDataPropertyList.add(new PropertyObjectValue( "FD_TEST_RESULTS_DIR",
                this.getWorkflowExecutionContext().getTestResultsDirectory(), false));

        metaDataPropertyList.add(new PropertyObjectValue( "FD_SCAN_RESULTS_DIR",
                this.getWorkflowExecutionContext().getScanResultsDirectory(), false));

        metaDataPropertyList.add(new PropertyObjectValue("FD_OBJECT_RESULTS_DIR",
                this.getWorkflowExecutionContext().getObjectResultsDirectory(), false));

        metaDataPropertyList.add(new PropertyObjectValue("FD_TRANSFER_DIR",
                this.getWorkflowExecutionContext().getTransferDirectory(), false));

        metaDataPropertyList.add(new PropertyObjectValue("FD_BACKUPS_DIR",
                this.getWorkflowExecutionContext().getBackupsDirectory(), false));

        // Environment, instance and project are dereferenced without checks, so each must be set
        // on the context.
        Environment env = this.getWorkflowExecutionContext().getEnvironment();

        metaDataPropertyList.add(new PropertyObjectValue("FD_ENVIRONMENT_CODE", env.getCode(), false));
        metaDataPropertyList.add(new PropertyObjectValue("FD_ENVIRONMENT_NAME", env.getName(), false));

        Instance instance = this.getWorkflowExecutionContext().getInstance();

        metaDataPropertyList.add(new PropertyObjectValue("FD_INSTANCE_CODE", instance.getCode(), false));
        metaDataPropertyList.add(new PropertyObjectValue("FD_TARGET_GROUP_CODE", instance.getCode(), false));
        metaDataPropertyList.add(new PropertyObjectValue("FD_INSTANCE_NAME", instance.getName(), false));
        metaDataPropertyList.add(new PropertyObjectValue("FD_TARGET_GROUP_NAME", instance.getName(), false));

        Project project = this.getWorkflowExecutionContext().getProject();

        metaDataPropertyList.add(new PropertyObjectValue("FD_PROJECT_NAME", project.getName(), false));


        return metaDataPropertyList;
    }

    /**
     * Adds one entry per workflow input with its raw value, null kept.
     */
    public List<PropertyObjectValue> getInputs()
    {
        List<PropertyObjectValue>   propertyList = new ArrayList<PropertyObjectValue>();
        PropertyValue               propValue = null;

        for (String key : mContextInputs.keySet())
        {
            propValue   = this.mContextInputs.get(key);

            propertyList.add(new PropertyObjectValue(key, propValue.getValue(), propValue.isIsEncrypted()));
        }

        return propertyList;
    }

    /**
     * The order is project, instances, metadata, inputs; a key that appears in more than one group
     * appears more than once in the result.
     */
    public List<PropertyObjectValue> getAllProperties()
    {
        List<PropertyObjectValue> propertyList = new ArrayList<PropertyObjectValue>();

        propertyList.addAll(this.getProjectProperties());
        propertyList.addAll(this.getAllInstanceProperties());
        propertyList.addAll(this.getMetaDataProperties());
        propertyList.addAll(getInputs());

        return propertyList;
    }
}
