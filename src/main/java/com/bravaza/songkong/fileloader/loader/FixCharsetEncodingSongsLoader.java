/*
 * Builds a loader for charset fixing. The constructor sets jaudiotagger's shared
 * TagOptionSingleton from user options: the override charset, whether it applies to INFO and ID3
 * tags, and which fields it covers. Both loadWorker overloads then create a
 * FixCharsetEncodingLoadFolderWorker, for one folder or a set of folders.
 */
package com.bravaza.songkong.fileloader.loader;

import com.bravaza.songkong.analyse.multiselectoption.CharsetOption;
import com.bravaza.songkong.analyse.multiselectoption.NameKey;
import com.bravaza.songkong.db.SongFieldKeyFieldKey;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.FolderWithFiles;
import com.bravaza.songkong.fileloader.worker.FixCharsetEncodingLoadFolderWorker;
import com.bravaza.songkong.fileloader.worker.LoadFolderWorker;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.SongFieldName;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Set;

import org.jaudiotagger.tag.TagOptionSingleton;

public class FixCharsetEncodingSongsLoader extends SongLoader {

    public FixCharsetEncodingSongsLoader(FileMapping fileMapping, boolean isSubDirs) {
        super(fileMapping, isSubDirs);

        // The CHARSET option is an index into the CharsetOption list.
        NameKey nameKey = CharsetOption.getOptions().get(UserOption.CHARSET.getIntValue());
        // Charset.forName throws on an unsupported or illegal name instead of returning null, so
        // such an option value makes construction fail.
        Charset charset = Charset.forName(nameKey.getName());
        if(charset!=null) {
            TagOptionSingleton.getInstance().setOverrideCharset(charset);
        }
        // These flags are applied whether or not the override charset was set.
        TagOptionSingleton.getInstance().setOverrideCharsetForInfo(UserOption.IS_OVERRIDE_CHARSET_FOR_INFO.getBooleanValue());
        TagOptionSingleton.getInstance().setOverrideCharsetForId3(UserOption.IS_OVERRIDE_CHARSET_FOR_ID3.getBooleanValue());
        // The text option is turned into field names. Each one is mapped to a jaudiotagger
        // FieldKey and added to the singleton's override field set.
        List<SongFieldName> fieldNames = SongFieldName.convertUserPreferenceToList(UserOption.FIELDS_FIX_CHARSET.getTextValue());
        for (SongFieldName next : fieldNames) {
            TagOptionSingleton.getInstance().addOverrideCharsetFields(SongFieldKeyFieldKey.getFieldKeyFromSongFieldKey(next.getSongFieldKey()));
        }
    }

    @Override
    public LoadFolderWorker loadWorker(FolderWithFiles fwf) {
        return new FixCharsetEncodingLoadFolderWorker(fwf);
    }

    @Override
    public LoadFolderWorker loadWorker(Set<FolderWithFiles> fwf) {
        return new FixCharsetEncodingLoadFolderWorker(fwf);
    }
}
