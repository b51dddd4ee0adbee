/**
 * Entry point whose main returns at once without doing anything.
 */
public class MicrosoftPlayWrightTest
{
    public static void main(String[] args) throws Exception
    {
    }

}
