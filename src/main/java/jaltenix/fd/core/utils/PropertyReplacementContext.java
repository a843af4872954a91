/*
 * The ordered pairs that replace ${{name}} tokens: one for each entry of
 * ContextPropertyUtil.getAllProperties, in that order, built once from the workflow context.
 * Entries with a null value are left out, since a token can't be replaced with null.
 */
package jaltenix.fd.core.utils;

import jaltenix.fd.core.workflow.WorkflowExecutionContext;
import jaltenix.ff.common.core.externalprocess.EnvironmentKeyValue;

import java.util.ArrayList;
import java.util.List;

public class PropertyReplacementContext
{
    private final List<KeyValue> mReplacementKeyValues = new ArrayList<KeyValue>();

    public PropertyReplacementContext(WorkflowExecutionContext pContext)
    {
        for (EnvironmentKeyValue property : new ContextPropertyUtil(pContext).getAllProperties())
        {
            if (property.getValue() != null)
            {
                this.mReplacementKeyValues.add(new KeyValue("${{" + property.getKey() + "}}", property.getValue()));
            }
        }
    }

    public List<KeyValue> getReplacementKeyValues()
    {
        return(this.mReplacementKeyValues);
    }

    /**
     * A token, such as ${{NAME}}, and the text that replaces it.
     */
    public static class KeyValue
    {
        private final String mReplacementKey;
        private final String mValue;

        public KeyValue(String pReplacementKey, String pValue)
        {
            this.mReplacementKey    = pReplacementKey;
            this.mValue             = pValue;
        }

        public String getReplacementKey()
        {
            return(this.mReplacementKey);
        }

        public String getValue()
        {
            return(this.mValue);
        }
    }
}
