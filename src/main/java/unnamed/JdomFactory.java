/*
 * Contract for building JDOM nodes (elements, documents, doctypes, comments, processing
 * instructions, text, CDATA, entity references and attributes) and for attaching children and
 * attributes to their parents. Overloads differ by how a namespace is given (prefix and URI,
 * prefix only, or a Namespace) and by which optional identifiers are supplied.
 */
package unnamed;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Comment;
import org.jdom.Content;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.EntityRef;
import org.jdom.Namespace;
import org.jdom.Parent;
import org.jdom.ProcessingInstruction;
import org.jdom.Text;

public interface JdomFactory {
   /**
    * Builds an element in the namespace given by this prefix and URI pair.
    */
   Element createElement(String name, String prefix, String uri);

   Element createPrefixedElement(String name, String prefix);

   Element createElementByName(String name);

   Element createElementNs(String name, Namespace namespace);

   Document createDocumentFromRoot(Element root);

   Document createDocumentWithType(Element root, DocType docType);

   void setNamespace(Element element, Namespace namespace);

   DocType createDocType(String elementName);

   DocType createPublicDocType(String elementName, String id);

   DocType createDocTypeWithIds(String elementName, String publicId, String systemId);

   Comment comment(String text);

   ProcessingInstruction processingInstruction(String target, String data);

   /**
    * Variant of processingInstruction that takes the instruction data as a map rather than a
    * single string.
    */
   ProcessingInstruction createProcessingInstruction(String target, Map data);

   EntityRef entityRef(String name);

   Text text(String text);

   CDATA createCdata(String text);

   EntityRef createEntityRef(String name, String publicId, String systemId);

   EntityRef createEntityRefNamed(String name, String systemId);

   /**
    * Combines a root element, an optional doctype and a base URI into a new document.
    */
   Document createDocument(Element root, DocType docType, String baseUri);

   Attribute createNamedAttribute(String name, String value);

   /**
    * The int type selects the attribute type as used by JDOM's Attribute.
    */
   Attribute createTypedAttribute(String name, String value, int type);

   Attribute createTypedNsAttribute(String name, String value, int type, Namespace namespace);

   Attribute createAttribute(String name, String value, Namespace namespace);

   /**
    * Attachment goes through the factory rather than directly on the parent.
    */
   void addContent(Parent parent, Content child);

   void addAttribute(Element element, Attribute attribute);
}
