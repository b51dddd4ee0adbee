/*
 * Creates one new folder directly under a chosen parent for the start page's file browser and
 * answers in plain text. Each rejected input sets status 400 and returns a message, and success
 * returns the new folder's absolute, normalized path.
 */
package com.bravaza.songkong.server.callback;

import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

/**
 * Handle create folder request triggered from the File Browser on the start page.
 * The create happens immediately (synchronously) because it is a simple directory
 * creation operation and does not need to run in the background.
 */
public class WebCreateFolder
{
   
    public static String createFolder(Request request, Response response)
    {
        try
        {
            // Every answer is plain text, so a folder name echoed back is never read as markup.
            response.type("text/plain");
            String parentFolder = request.queryParams("parent");
            String folderName = request.queryParams("name");

            // Both fields are required; a missing one gets the same message as an empty name.
            if (parentFolder == null || folderName == null)
            {
                response.status(400);
                return InfoMessage.MSG_FOLDER_NAME_REQUIRED.getMsg();
            }

            // Trimmed first so that a name made only of spaces counts as empty.
            folderName = folderName.trim();
            if (folderName.isEmpty())
            {
                response.status(400);
                return InfoMessage.MSG_FOLDER_NAME_REQUIRED.getMsg();
            }
            // Separators and the dot names are refused, so the resolved folder is always a direct
            // child of the parent.
            if(folderName.contains("/") || folderName.contains("\\") || folderName.equals(".") || folderName.equals(".."))
            {
                response.status(400);
                return String.format(InfoMessage.MSG_INVALID_FOLDER_NAME.getMsg(),folderName);
            }

            // A relative parent resolves against the working directory, and redundant parts such
            // as a/./b are removed before the directory check.
            Path parent = Paths.get(parentFolder).toAbsolutePath().normalize();
            if (!Files.isDirectory(parent))
            {
                response.status(400);
                return String.format(InfoMessage.MSG_PARENT_FOLDER_NOT_EXIST.getMsg(),parent);
            }

            Path newFolder = null;
            try
            {
                // resolve throws InvalidPathException for characters the file system rejects, e.g.
                // a NUL character.
                newFolder = parent.resolve(folderName).normalize();

            }
            catch (InvalidPathException ipe)
            {
                response.status(400);
                return String.format(InfoMessage.MSG_INVALID_FOLDER_NAME.getMsg(),ipe.getMessage());
            }

            if (Files.exists(newFolder))
            {
                response.status(400);
                return String.format(InfoMessage.MSG_FOLDER_ALREADY_EXISTS.getMsg(),newFolder);
            }

            try
            {
                // createDirectory makes one level only and throws FileAlreadyExistsException, an
                // IOException, if the folder appears after the existence check above.
                Files.createDirectory(newFolder);
            }
            catch (IOException e)
            {
                response.status(400);
                return String.format(InfoMessage.MSG_UNABLE_TO_CREATE_FOLDER.getMsg(),e.getMessage());
            }

            return newFolder.toString();

        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            response.status(400);
            // Any other failure is logged and reported with the invalid-name message.
            return String.format(InfoMessage.MSG_INVALID_FOLDER_NAME.getMsg(),ex.getMessage());
        }
    }
}
