/*
 * Builds a folder tree for one fixed music folder by creating the remote UI folder tree task and
 * starting it, and prints the stack trace of any exception.
 */
import com.bravaza.songkong.server.page.RemoteUICreateFolderTree;

import java.nio.file.Paths;
import java.util.Collections;

/** Create Folder Tree for development
 *
 */
public class CreateFolderTree
{
    public static void main(String[] args)
    {
        try
        {
            RemoteUICreateFolderTree cft = new RemoteUICreateFolderTree(Collections.singletonList(Paths.get("E:\\Melco\\TestMusic")), true, "");
            cft.start(1);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }
}
