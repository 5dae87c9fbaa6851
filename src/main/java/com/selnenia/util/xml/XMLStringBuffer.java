package com.selnenia.util.xml;

import com.selnenia.diagnostic.helper.XmlEntityRefUtil;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * XML/String buffer class
 * ====================================
 * This class converts XML nodes to
 * a string representation.
 * 
 */
public final class XMLStringBuffer
{
   private static final String SINGLE_INDENT = "    ";
   
   /**
    * Stays null after the no-argument constructor until a toString call creates it; with no node
    * set, toString() returns an empty string.
    */
   private StringBuffer m_buffer = null;
   private Node m_node = null;
   private boolean m_encodeAttrVal = false;
   
   
   /***********************************************************************************
    * PUBLIC API
    ***********************************************************************************
    */
   
   /**
    * Constructor.
    */
   public XMLStringBuffer() {}
   
   
   /**
    * Constructor.
    *
    * @param node  the xml node to convert
    */
   public XMLStringBuffer(Node node)
   {
      m_node = node;
      m_buffer = new StringBuffer();
   }
   
   
   /**
    * Constructor.
    *
    * @param node           the xml node to convert
    * @param encodeAttrVal  if set to "true", attribute values will be xml encoded
    *
    */
   public XMLStringBuffer(Node node, boolean encodeAttrVal)
   {
      m_node = node;
      m_buffer = new StringBuffer();
      m_encodeAttrVal = encodeAttrVal;
   }
   
   
   /**
    * Returns the String representation of the input Node.
    *
    * @return the XML string
    */
   public String toString()
   {
      // A fresh buffer on each call stops repeated calls from appending to earlier output.
      m_buffer = new StringBuffer();
      printNode(m_node);
      return m_buffer.toString();
   }
   
   
   /**
    * Returns the String representation of the input Node.
    *
    * @param node  the node to convert to a String
    * @return the converted String.
    */
   public String toString(Node node)
   {
      m_buffer = new StringBuffer();
      printNode(node);
      return m_buffer.toString();
   }
   
   
   /***********************************************************************************
    * PRIVATE IMPLEMENTATION METHODS
    ***********************************************************************************
    */
   
   /*
    * Recursively print out the souce node.
    * Go through the nodes, print out the nodes value. If a node
    * has a sub-node, indent and do the same to it.
    *
    * @param node  the XML node to convert
    */
   private void printNode(Node node)
   {
      printNode(node, 0);
   }
   
   
   /*
    * Recursively print out the souce node.
    * Go through the nodes, print out the nodes value. If a node
    * has a sub-node, indent and do the same to it.
    *
    * @param node   the XML node to convert
    * @param indent the indentation level (number of times to indent)
    */
   private void printNode(Node node, int indent)
   {
      if (node == null)
         return;
      
      // Prefix for this level: level 2 gives eight spaces.
      StringBuffer indent_buffer = new StringBuffer();
      
      for (int index = 0; index < indent; index++)
         indent_buffer.append(XMLStringBuffer.SINGLE_INDENT);
      
      switch (node.getNodeType()) 
      {
         case Node.ELEMENT_NODE:
         {
            m_buffer.append(indent_buffer.toString() + "<");
            
            m_buffer.append(node.getNodeName());
            
            NamedNodeMap attributes = node.getAttributes();
            
            for (int i=0; i<attributes.getLength(); i++) 
            {
               Node attr = attributes.item(i);
               
               if (m_encodeAttrVal)
               {
                  // Only attribute values are encoded; element names, attribute names and text are
                  // written as they are.
                  String encAttrVal = XmlEntityRefUtil.replaceBadXmlChars(attr.getNodeValue());
                  m_buffer.append(" " + attr.getNodeName() + "=\"" +
                           encAttrVal + "\"");
               }
               else
               {
                  m_buffer.append(" " + attr.getNodeName() + "=\"" +
                           attr.getNodeValue() + "\"");
               }
            }
            
            // Every element gets an open and a close tag, even when empty: an empty "a" at level 0
            // prints as "<a>", a newline, "</a>" and a newline.
            m_buffer.append(">\n");
            
            NodeList children = node.getChildNodes();
            if (children != null) 
            {
               for(int i=0; i<children.getLength(); i++) 
               {
                  // Children print one level deeper, and the decrement restores the level so each
                  // sibling gets the same depth.
                  printNode(children.item(i), ++indent);
                  indent--;
               }
            }
            
            m_buffer.append(indent_buffer.toString() + "</" + node.getNodeName() + ">\n");
            
            break;
         }
         case Node.ENTITY_REFERENCE_NODE:
            // The reference is written by name, not expanded.
            m_buffer.append("&" + node.getNodeName() + ";\n");
            break;
         
         case Node.CDATA_SECTION_NODE:
            m_buffer.append("<![CDATA[" + node.getNodeValue() + "]]>\n");
            break;
         
         case Node.TEXT_NODE:
            // Text is written with no indent or newline, so whitespace text nodes from parsing
            // appear verbatim beside the generated line breaks.
            m_buffer.append(node.getNodeValue());
            break;
         
         case Node.PROCESSING_INSTRUCTION_NODE:
            m_buffer.append("<?");
            m_buffer.append(node.getNodeName());
            String data = node.getNodeValue();
            // With null or empty data the instruction prints as "<?name?>".
            if (data != null && data.length() > 0) 
            { 
               m_buffer.append(" ");
               m_buffer.append(data);
            }
            
            m_buffer.append("?>\n");
            break;
         
         case Node.DOCUMENT_NODE:
         {
            m_buffer.append("<?xml version=\"1.0\"?>\n");
            
            NodeList nodes = node.getChildNodes();
            
            if (nodes != null) 
            {
               for(int i=0; i<nodes.getLength(); i++) 
               {
                  // Children of a document start at level 0, after the declaration.
                  printNode(nodes.item(i));
               }
            }
            
            break;
         }
         
         // Comments, document types and any other node type produce no output.
         default:
            break;
      }
   }
}
