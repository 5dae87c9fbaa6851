package com.selnenia.util.xml;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/*
 * Xml Utilities class
 * ===================================
 * This class provides a general set
 * of utilities used for xml processing.
 *
 */
public final class XMLUtils
{
   /************************************************************************************
    * PUBLIC API
    ************************************************************************************
    */
   
   /*
    * Method to build a key/pair String
    *
    * @param key    the element key value
    * @param value  the element value
    *
    * @return the "key=value" String
    */
   public static String getKeyValuePairString(String key, String value)
   {
      // The output is the key, the quoted value and a trailing space, so pairs can be
      // concatenated; ("id", null) gives id="" followed by a space.
      StringBuffer buffer = new StringBuffer();
      buffer.append(key);
      buffer.append("=\"");
      if (value != null)
         buffer.append(value);
      else
         buffer.append("");
      buffer.append("\" ");
      
      return buffer.toString();
   }
   
   
   /*
    * Method to recursively copy any child nodes
    * from the node passed in to the node passed out.
    * An Exception is thrown if the source node
    * is not an element node.
    *
    * @param from the node from which to copy
    * @param to   the node with which to copy to
    *
    * @throws Exception
    */
   public static void copyElementNode(Element from, Element to) throws Exception
   { 
      // Can't copy if the from or to node is null
      if (from == null || to == null)
         return;
      
      // deal with element nodes only - reject any other node type
      int fType = from.getNodeType();
      if (fType != Node.ELEMENT_NODE)
      {
         throw new Exception("Cannot operate on non-element nodes");
      }
      
      // copy over any attributes
      Document tDoc = to.getOwnerDocument();
      NamedNodeMap attrs = from.getAttributes();
      if (attrs != null)
      {
         int numAttrs = attrs.getLength();
         for (int i=0; i<numAttrs; i++)
         {
            Node attr = attrs.item(i);
           
            Attr newAttr = tDoc.createAttribute(attr.getNodeName());
            newAttr.setNodeValue(attr.getNodeValue());
            // An attribute of the same name already on the target is replaced.
            to.setAttributeNode(newAttr);
         }
      }
      
      // copy over contents of child nodes
      if (from.hasChildNodes())
      {
         NodeList fNodes = from.getChildNodes();
         
         for (int i=0; i<fNodes.getLength(); i++)
         {
            Node fNode = fNodes.item(i);
            
            int type = fNode.getNodeType();
            switch (type)
            {
               case Node.ELEMENT_NODE:
                  Element fNodeElem = (Element)fNode;
                  Element tNodeElem = tDoc.createElement(fNode.getNodeName());
                  
                  tNodeElem.setNodeValue(fNode.getNodeValue());
                  to.appendChild(tNodeElem);
                  
                  // The copy is filled after it is attached, and the recursion depth follows the
                  // depth of the source tree.
                  copyElementNode(fNodeElem, tNodeElem);
                  
                  break;
               
               case Node.TEXT_NODE:
                  to.appendChild(tDoc.createTextNode(fNode.getNodeValue()));
                  break;
               
               case Node.CDATA_SECTION_NODE:
                  to.appendChild(tDoc.createCDATASection(fNode.getNodeValue()));
                  break;
               
               // Comments, processing instructions and entity references are not copied.
               default:
                  break;
            }
         }
      }
   }
   
   
   /**
    * Returns the String representation of the input Node. This method handles
    * the case where one or more of the Node attributes have been
    * programmatically set using non-encoded String values.
    *
    * @param node the Node object to convert to a String
    * @return the converted String.
    * @throws Exception
    */
   public static String xmlToString(Node node) throws Exception
   {
      // Passing true sends attribute values through the entity encoding, which covers values set
      // in code without escaping.
      XMLStringBuffer xsb = new XMLStringBuffer(node, true);
      return xsb.toString();
   }
   

   /**
    * Finds the first child element of the parent element which has an
    * attribute named 'attributeName' whose value equals 'attributeValue'.
    * If no direct child matches, the search continues below the first
    * child element only.
    *
    * @param parent          the parent Element
    * @param attributeName   the attribute name String value
    * @param attributeValue  the expected attribute value String
    *
    * @return the child element node which matches the given attribute name & 
    * value. Returns null if one cannot be found.
    */
   public static Element findChildElementWithAttribute(Element parent, String attributeName, String attributeValue)
   {  
      if (parent == null || !parent.hasChildNodes())
         return null;
      
      NodeList childNodes = parent.getChildNodes();
      int size = childNodes.getLength();
    
      // find node with exact attribute name/value pair
      for (int i=0; i<size; i++)
      {
         Node child = childNodes.item(i);
         if (child.getNodeType() != Node.ELEMENT_NODE || !child.hasAttributes())
            continue;
         
         Element childElem = (Element)child;
         NamedNodeMap namedMap = childElem.getAttributes();
         for (int j=0; j < namedMap.getLength(); j++)
         {
            Attr attr = (Attr)namedMap.item(j);
            // A null attributeValue never matches, because equals(null) is false.
            if (attr.getName().equals(attributeName) &&
                attr.getValue().equals(attributeValue))
            {
               return childElem;
            }
         }
      }

      // search below the first child element
      for (int i = 0; i < size; i++)
      {
         // The loop returns at the first element child whatever the nested result, so later
         // siblings are never searched: a match under the second child element is not found.
         Node child = childNodes.item(i);
         if (child.getNodeType() == Node.ELEMENT_NODE)
         {
            Element childElem = (Element)child;
            return findChildElementWithAttribute(childElem, attributeName, attributeValue);
         }
      }
      
      // couldn't find a valid element node
      return null;
   }
   
   
   /**
    * Finds the first Element in the given XML that matches the
    * search criteria. On a successful find, the elements node value is returned.
    *
    * @param xmlFrag     The XML stream to parse
    * @param nodeName    The name of the element who's node value to return
    * @param attrNvStore A NV store of attribute name/value pairs which are
    *                    used to search the XML looking for the element.
    *                    If this argument is null or empty, only the
    *                    element name will be used for the search criteria.
    *
    * @return The String value of the first found node. If no node is found, an
    * empty String is returned.
    * @throws Exception
    */
   public static String getElementNodeValue(String xmlFrag, String nodeName, HashMap attrNvStore) throws Exception
   {
      String decl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
      // A null xmlFrag throws NullPointerException here. The declaration check is case-sensitive
      // and needs the declaration at the very start; with leading whitespace a second declaration
      // is prepended and parsing fails.
      StringBuffer sb = new StringBuffer(xmlFrag);
      
      // the xmlFrag should always contain a leading XML declaration
      if (!xmlFrag.startsWith("<?xml"))
         sb.insert(0, decl);

      // get the contents of the XML, interpreted as a DOM object
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // The features must be set before newDocumentBuilder, because the builder takes its
      // configuration when it is created.
      disableExternalEntities(factory);
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document xmlDoc = builder.parse(new InputSource(new StringReader(sb.toString())));
      
      Element elem = XMLUtils.findElementNode(xmlDoc.getDocumentElement(), nodeName, attrNvStore);
      if (elem == null)
         return "";
      
      // Merging adjacent text nodes makes the first text child hold the whole text run. Only
      // TEXT_NODE children count: CDATA content is skipped, and an element holding child elements
      // may return the whitespace between them.
      elem.normalize();
      NodeList nlist = elem.getChildNodes();
      for (int i=0, length=nlist.getLength(); i < length; i++)
      {
         Node nd = nlist.item(i);
         if (nd.getNodeType() == Node.TEXT_NODE)
         {
            return nd.getNodeValue();
         }
      }
      
      return "";
   }
   
   
   /**
    * Finds the first Element in the given XML that matches the
    * search criteria. On a successful find, the elements XML representation is
    * returned.
    *
    * @param xmlFrag     The XML stream to parse
    * @param nodeName    The name of the element whose XML to return
    * @param attrNvStore A NV store of attribute name/value pairs which are
    *                    used to search the XML looking for the element.
    *                    If this argument is null or empty, only the
    *                    element name will be used for the search criteria.
    *
    * @return The XML representation of the first found element. If no elements
    * are successfully found, an empty String is returned.
    * @throws Exception
    */
   public static String findElementNode(String xmlFrag, String nodeName, HashMap attrNvStore) throws Exception
   {
      String decl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
      // The declaration is handled the same way as in getElementNodeValue.
      StringBuffer sb = new StringBuffer(xmlFrag);
      
      // the xmlFrag should always contain a leading XML declaration
      if (!xmlFrag.startsWith("<?xml"))
         sb.insert(0, decl);

      // get the contents of the XML, interpreted as a DOM object
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      disableExternalEntities(factory);
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document xmlDoc = builder.parse(new InputSource(new StringReader(sb.toString())));
      
      // get the DOM node for the requested element
      Element elem = XMLUtils.findElementNode(xmlDoc.getDocumentElement(), nodeName, attrNvStore);
      if (elem == null)
         return "";
      
      // Only the element is printed, with no XML declaration and with attribute values encoded.
      return XMLUtils.xmlToString(elem);
   }
   
   
   /*
    * Returns result of finding an Element with the given attribute key/value pair
    *
    * @param rootNode    The top level Element node to search under
    * @param nodeName    The name of the element for which to look
    * @param attrNvStore A NV store of attribute name/value pairs which are
    *                    used to search the XML looking for the element.
    *                    If this argument is null or empty, only the
    *                    element name will be used for the search criteria.
    *
    * @return The element which matches the given name and key/value pair data.
    * Returns null if no element matches the given search criteria.
    * @throws Exception
    */
   public static Element findElementNode(Element rootNode, String nodeName, HashMap attrNvStore) throws Exception
   {  
      // The search is depth-first with each node checked before its children, so the first match
      // in document order wins.
      if (rootNode.getNodeName().equals(nodeName))
      {
         // ensure all attributes match the current node
         if (attrNvStore == null || attrNvStore.isEmpty())
         { 
            return rootNode;
         }
         NamedNodeMap attrs = rootNode.getAttributes();
         
         if (attrs != null)
         {
            // Every stored pair must be present on the node, and extra attributes are allowed:
            // {id=3} matches <item id="3" type="x"/>. Keys and values must be Strings, and a null
            // value throws NullPointerException.
            Iterator nameIter = attrNvStore.keySet().iterator();
            
            int numAttrs = attrs.getLength();
            int foundCnt = 0;
            
            while (nameIter.hasNext())
            {
               String attrName = (String)nameIter.next();
               String attrValue = (String)attrNvStore.get(attrName);
               
               for (int i = 0; i < numAttrs; i++)
               {
                  Node attr = attrs.item(i);
                  if (attrName.equals(attr.getNodeName()) && attrValue.equals(attr.getNodeValue()))
                  {
                     foundCnt++;
                     break;
                  }
               }
            }
            
            // Attribute names are unique per element, so each stored name counts at most once and
            // the count equals the size only when every pair matches.
            if (foundCnt == attrNvStore.size())
               return rootNode;
         }
      }
      
      // A name match whose attributes differ still falls through to a search of its children.
      if (!rootNode.hasChildNodes())
         return null;
      
      NodeList childNodes = rootNode.getChildNodes();
      int size = childNodes.getLength();
      for (int i = 0; i < size; i++)
      {
         Node child = childNodes.item(i);
         if (child.getNodeType() == Node.ELEMENT_NODE)
         {
            Element childElem = (Element)child;
            Element foundElem = XMLUtils.findElementNode(childElem, nodeName, attrNvStore);
            if (foundElem != null)
               return foundElem;
         }
      }
      
      return null;
   }
   
   
   /*
    * Turns off resolving of external entities and DTDs where the parser
    * supports it; unsupported features are skipped.
    *
    * @param factory the factory to configure
    */
   private static void disableExternalEntities(DocumentBuilderFactory factory)
   {
      // The third feature is specific to Apache-derived parsers. setFeature throws for names a
      // parser does not know, and that feature is then left at its default.
      String[] features = {
         "http://xml.org/sax/features/external-general-entities",
         "http://xml.org/sax/features/external-parameter-entities",
         "http://apache.org/xml/features/nonvalidating/load-external-dtd"
      };
      for (int i = 0; i < features.length; i++)
      {
         try
         {
            factory.setFeature(features[i], false);
         }
         catch (ParserConfigurationException e)
         {
            // feature not supported by this parser
         }
      }
   }
}
