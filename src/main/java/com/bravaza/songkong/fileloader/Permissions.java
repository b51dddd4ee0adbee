/*
 * Builds a list of readable lines describing who owns a path and what access it grants, for
 * display when saving files fails. It first reads the ACL view if the file system offers one,
 * adding an owner line and one line per ACL entry, then reads the POSIX view if offered, adding
 * owner and group lines. Either view, both or neither may be present. An IOException keeps any
 * lines already gathered and appends one "can't see permissions" message; the list is returned
 * either way.
 */
package com.bravaza.songkong.fileloader;

import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Used when we are having trouble saving files make this information readily available
 */
public class Permissions
{
    public static Logger logger = Logger.getLogger("com.bravaza.songkong.fileloader.Permissions");

    public static List<String> displayPermissions(Path path)
    {
        AclFileAttributeView view;
        PosixFileAttributes pfa;

        List<String> msgs = new ArrayList<String>();
        try
        {
            // getFileAttributeView returns null when the file system does not support that view,
            // so each view is checked before use.
            view = Files.getFileAttributeView(path, AclFileAttributeView.class);
            if (view != null)
            {
                msgs.add(TextLabel.FILE_PERMISSIONS_OWNER.getMsg() + ":" + view.getOwner().getName());
                for (AclEntry acl : view.getAcl())
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append(TextLabel.FILE_PERMISSIONS_USER_OR_GROUP.getMsg() + ":" + acl.principal()+":");
                    // Entries of the other types, AUDIT and ALARM, get no allow or deny label.
                    if (acl.type() == AclEntryType.ALLOW)
                    {
                        sb.append(TextLabel.FILE_PERMISSIONS_ALLOW.getMsg() + ":");
                    } else if (acl.type() == AclEntryType.DENY)
                    {
                        sb.append(TextLabel.FILE_PERMISSIONS_DENY.getMsg() + ":");
                    }
                    // Only read, write, append and delete are reported; any other permission is
                    // skipped.
                    for (AclEntryPermission aep : acl.permissions())
                    {
                        if (aep == AclEntryPermission.READ_DATA)
                        {
                            sb.append(TextLabel.FILE_PERMISSIONS_READ.getMsg() + ", ");
                        } else if (aep == AclEntryPermission.WRITE_DATA)
                        {
                            sb.append(TextLabel.FILE_PERMISSIONS_WRITE.getMsg() + ", ");
                        } else if (aep == AclEntryPermission.APPEND_DATA)
                        {
                            sb.append(TextLabel.FILE_PERMISSIONS_APPEND.getMsg() + ", ");
                        } else if (aep == AclEntryPermission.DELETE)
                        {
                            sb.append(TextLabel.FILE_PERMISSIONS_DELETE.getMsg() + ", ");
                        }
                    }
                    // Strips the trailing ", " left by the last permission, so "...:Read, Write, "
                    // becomes "...:Read, Write". An entry with none of the four permissions keeps
                    // its trailing ":".
                    msgs.add(sb.toString().endsWith(", ") ? sb.substring(0, sb.length() - 2) : sb.toString());
                }

            }

            PosixFileAttributeView view1 = Files.getFileAttributeView(path, PosixFileAttributeView.class);
            if (view1 != null)
            {
                pfa = view1.readAttributes();
                msgs.add(TextLabel.FILE_PERMISSIONS_OWNER.getMsg() + ":" + pfa.owner().getName());
                // PosixFilePermissions.toString gives the nine-character form such as "rwxr-x---".
                // This line ends with a newline.
                msgs.add(TextLabel.FILE_PERMISSIONS_GROUP.getMsg() + ":" + pfa.group().getName() + ":" + PosixFilePermissions.toString(pfa.permissions()) + "\n");

            }
        } catch (IOException ioe)
        {
            msgs.add(InfoMessage.MSG_FILE_CANT_SEE_PERMISSIONS.getMsg());
        }
        return msgs;
    }
}
