/**
 * Prints a fixed greeting to standard output and exits.
 */
public class Hello
{
    public static void main(String[] args) throws Exception
    {
        System.out.println("Hello");
    }
}
