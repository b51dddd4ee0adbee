/*
 * Prints, for two Windows drive roots, the root path, the root's parent (null for a root), the
 * file store name and type, and the owner. The Files calls throw if a drive is missing.
 */
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Paths;

public class HtmlTest
{
    public static void main(String[] args) throws Exception
    {
        System.out.println(Paths.get("F:\\").getRoot().toString());
        System.out.println(Paths.get("F:\\").getRoot().getRoot().getParent());
        FileStore fs = Files.getFileStore(Paths.get("F:\\").getRoot());
        System.out.println(fs.name()+":"+fs.type());
        System.out.println(Files.getOwner(Paths.get("F:\\")));

        fs = Files.getFileStore(Paths.get("C:\\").getRoot());
        System.out.println(fs.name()+":"+fs.type());
        System.out.println(Files.getOwner(Paths.get("C:\\")));
    }
}
