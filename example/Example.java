import com.selnenia.util.xml.XMLUtils;

/**
 * Prints the first element of an XML fragment with the given name, and its
 * text. Usage: java -cp target/classes example/Example.java XML ELEMENT
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Throws ArrayIndexOutOfBoundsException unless both XML and ELEMENT are given.
        System.out.print(XMLUtils.findElementNode(args[0], args[1], null));
        System.out.println("text: " + XMLUtils.getElementNodeValue(args[0], args[1], null));
    }

}
