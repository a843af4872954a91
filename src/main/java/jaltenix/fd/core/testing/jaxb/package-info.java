/**
 * Binds this package's JAXB types to one namespace with qualified element names.
 */
@XmlSchema(namespace = "http://vendor.example/deploy/testing", elementFormDefault = XmlNsForm.QUALIFIED)
package jaltenix.fd.core.testing.jaxb;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
