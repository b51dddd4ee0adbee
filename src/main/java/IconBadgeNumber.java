/*
 * Prints whether the desktop taskbar supports numeric icon badges.
 */
import java.awt.Taskbar;

public class IconBadgeNumber
{
    public static void main(String[] args) throws Exception
    {
        System.out.println(Taskbar.getTaskbar().isSupported( Taskbar.Feature.ICON_BADGE_NUMBER));
    }
}
