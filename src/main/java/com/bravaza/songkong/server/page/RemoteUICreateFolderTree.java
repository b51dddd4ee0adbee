package com.bravaza.songkong.server.page;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.RecycleBinFolderNames;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.reports.MacSambaSlashBug;
import com.bravaza.songkong.server.fs.Data;
import com.bravaza.songkong.server.fs.State;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

/**
 * Create Folder Tree for Remote UI
 */
public class RemoteUICreateFolderTree {
    private boolean isInitialLoad;
    private String currentlySelectedFolder;


    /**
     * Use for optimization of nodes
     */
    private Map<Path, Data> keys = new HashMap<>();

    /**
     * Data for tree
     */
    private List<Data> dataRoots = new ArrayList<>();

    private List<Path> treeRoots;


    /**
     * Add folder as one of the roots of folder tree and read its contents
     */
    public static class VisitFolder extends SimpleFileVisitor<Path> {

        //The map where objects from folder tree are located
        private Map<Path, Data> keys;

        //Current Depth we have reached
        private int depth;

        private Integer maxDepth;

        Path openPath;

        public VisitFolder(Map<Path, Data> keys, Integer maxDepth, Path currentlySelectedPath) {
            this.openPath = currentlySelectedPath;
            this.keys = keys;
            this.maxDepth = maxDepth;
        }

        /**
         * Whether this folder should be left out of the tree
         *
         * @param dir
         */
        private boolean isFolderToIgnore(Path dir) {
            if (dir.toFile().getName().equals("Config.Msi")) {
                return true;
            } else if (dir.toFile().getName().equals(".AppleDouble")) {
                return true;
            } else if (dir.toString().equals("/proc")) {
                return true;
            } else if (dir.toString().equals("/dev")) {
                return true;
            } else if (dir.toFile().getName().equals(".Anas.bak")) {
                return true;
            } else if (RecycleBinFolderNames.isMatch(dir.toFile().getName())) {
                MainWindow.logger.log(Level.SEVERE, "Ignoring " + dir.toString());
                return true;
            } else if (dir.toString().toLowerCase().endsWith(".tar")) {
                return true;
            } else if (dir.toFile().getName().equals("@eaDir")) {
                return true;
            }
            return false;
        }

        public FileVisitResult preVisitDirectory(Path path, BasicFileAttributes attrs) throws IOException {
            try {
                if (isFolderToIgnore(path)) {
                    return FileVisitResult.SKIP_SUBTREE;
                }

                depth++;
                //Optimization
                Data data = keys.get(path);
                Data parentData = null;
                if (data == null) {
                    data = new Data();
                    data.setId(path.toString());
                    setName(path, data);
                    keys.put(path, data);
                    parentData = keys.get(path.getParent());
                    if (parentData != null) {
                        Object children = parentData.getChildren();
                        if (children instanceof TreeSet) {
                            ((TreeSet) children).add(data);
                        } else {
                            children = new TreeSet<>();
                            ((TreeSet) children).add(data);
                            parentData.setChildren(children);
                        }
                    }
                }

                //If this is the path we last tried to opened in previous session (selected path) we need to
                //open the tree so this file is visible (we can only open previous tree nodes
                if (openPath != null && openPath.startsWith(path)) {
                    State state = new State();
                    state.setOpened(true);
                    data.setState(state);
                } else {
                    //Otherwise we set the data to have an unknown child to trick the tree into thinking the folder
                    //has children, but does not have the children yet loaded, this will result in the data being
                    //loaded when the tree is opened async.
                    data.setChildren(true);

                    //We don't need to worry about saving state here, we only need to visit enough levels to finish
                    //creating the data to add to the tree, not the files/folders themselves as this is all done
                    //async.
                    if (depth > maxDepth) {
                        depth--;
                        return FileVisitResult.SKIP_SUBTREE;
                    }
                }

                FileVisitResult fvs = super.preVisitDirectory(path, attrs);
                return fvs;
            } catch (IOException ioe) {
                MainWindow.logger.log(Level.WARNING, "Unable visit dir:" + path + ":" + ioe.getMessage(), ioe);
                return FileVisitResult.SKIP_SUBTREE;
            }
        }

        @Override
        public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
            if (file.toString().endsWith(".tar")) {
                return FileVisitResult.CONTINUE;
            } else if (file.getFileName().toString().equals("Config.Msi")) {
                return FileVisitResult.CONTINUE;
            } else if (file.getFileName().toString().equals("Documents and Settings")) {
                return FileVisitResult.CONTINUE;
            } else if (file.getFileName().toString().equals("PerfLogs")) {
                return FileVisitResult.CONTINUE;
            } else if (file.getFileName().toString().equals("System Volume Information")) {
                return FileVisitResult.CONTINUE;
            }
            try {
                FileVisitResult fvs = super.visitFileFailed(file, exc);
                return fvs;
            } catch (IOException ioe) {
                MainWindow.logger.log(Level.SEVERE, "Unable to visit file:" + ioe.getMessage());
                return FileVisitResult.CONTINUE;
            }
        }

        public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
            depth--;
            try {
                FileVisitResult fvs = super.postVisitDirectory(dir, exc);
                return fvs;
            } catch (IOException ioe) {
                MainWindow.logger.warning("Unable to count files in dir(2):" + dir);
                return FileVisitResult.CONTINUE;
            }
        }
    }


    /**
     * @param treeRoots folders to use as roots, or null for all filesystem roots
     */
    public RemoteUICreateFolderTree(List<Path> treeRoots, boolean isInitialLoad, String currentlySelectedFolder) {
        this.isInitialLoad = isInitialLoad;
        this.currentlySelectedFolder = currentlySelectedFolder;
        this.treeRoots = treeRoots;
    }

    /**
     * Set name of tree node, converting the filename for display
     *
     * @param path
     * @param data
     */
    public static void setName(Path path, Data data) {
        if (path.getFileName() != null) {
            data.setText(MacSambaSlashBug.convertFilenameForDisplay(path.getFileName().toString()));
        } else {
            data.setText(path.toString());
        }

    }

    /**
     * Construct the root node for the path
     *
     * @param path
     */
    private void constructRootData(Path path) {
        Data data = new Data();
        data.setId(path.toString());
        setName(path, data);
        keys.put(path, data);
        dataRoots.add(data);
    }

    /**
     * Construct data for roots
     *
     * @param depth
     */
    private void constructDataForRoots(int depth) throws Exception {
        if (isInitialLoad) {
            //Build a path to the currently selected folder
            Path lastPath = null;
            if (!Strings.isNullOrEmpty(currentlySelectedFolder)) {
                lastPath = Paths.get(currentlySelectedFolder);
            }

            //All filesystem roots
            if (treeRoots == null) {
                for (Path path : FileSystems.getDefault().getRootDirectories()) {
                    if (Files.isDirectory(path)) {
                        constructRootData(path);
                        VisitFolder visitFolder = new VisitFolder(keys, depth, lastPath);
                        Files.walkFileTree(path, visitFolder);
                    }
                }
            } else {
                for (Path path : treeRoots) {
                    constructRootData(path);
                    VisitFolder visitFolder = new VisitFolder(keys, depth, lastPath);
                    Files.walkFileTree(path, visitFolder);
                }
            }
        } else {
            //Only the selected path
            for (Path path : treeRoots) {
                constructRootData(path);
                VisitFolder visitFolder = new VisitFolder(keys, depth, null);
                Files.walkFileTree(path, visitFolder);
            }
        }

    }

    /**
     * Create the tree for browser
     *
     * @param depth
     */
    public String start(int depth) {
        try {
            constructDataForRoots(depth);
            return convertDataToJson();
        } catch (Exception e) {
            handleException(e);
        }
        return "";
    }

    private String convertDataToJson() {
        //If only one root then we can just return this one
        if (dataRoots.size()==1) {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(dataRoots.iterator().next());
            return json;
        }
        //Because we cannot use existing root Data object we have to create our own to create the desired tree JSON
        Data data = new Data();
        try {
            data.setId("#");
            State state = new State();
            state.setOpened(true);
            data.setState(state);
            data.setChildren(new TreeSet<>());
            data.setText(InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException uhe) {
            data.setText("Server");
        }
        for (Data child : dataRoots) {
            ((TreeSet<Data>) data.getChildren()).add(child);
        }
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(data);
        return json;
    }


    public void handleException(Exception e) {
        Errors.addError("Unable to traverse folders:" + e.getMessage(), e);
        Counters.getErrors().increment();
        SongKong.refreshProgress(12);
    }

    public static String createFolderJsonData(Request request, Response response) {
        String val = createFolderJsonData(request, response, request.queryParams("selectedFolder"), true);
        return val;
    }
    /**
     * Create JSON data for folder
     *  This creates the tree data for RemoteUI
     *
     * @param request
     * @param response
     * @param isNeverLimitDockerFolders used to override settings to ensure full tree shown on initial loading
     * @param  startFolder to open ensuring that its folder path fully expand in tree
     * @return
     */
    public static String createFolderJsonData(Request request, Response response, String startFolder, boolean isNeverLimitDockerFolders) {
        if(Strings.nullToEmpty(request.queryParams("id")).equals("#")) {
            if (SongKong.songKong.config.isDocker()) {
                if(!isNeverLimitDockerFolders) {
                    if (GeneralPreferences.getInstance().isDockerShowOnlyMusic()) {
                        List<Path> paths = new ArrayList<>();
                        paths.add(Paths.get("/music"));
                        RemoteUICreateFolderTree cft = new RemoteUICreateFolderTree(paths , true, startFolder);
                        String treeData = cft.start(1);
                        return treeData;
                    } else {
                        RemoteUICreateFolderTree cft = new RemoteUICreateFolderTree(null, true, startFolder);
                        String treeData = cft.start(1);
                        return treeData;
                    }
                }
                else {
                    RemoteUICreateFolderTree cft = new RemoteUICreateFolderTree(null, true, startFolder);
                    String treeData = cft.start(1);
                    return treeData;
                }
            } else if (SongKong.songKong.config.isN1()) {
                List<Path> paths = new ArrayList<>();
                paths.add(Paths.get("/mnt/disk1/share"));
                //Original N1
                if (SongKong.songKong.config.isN1Old()) {
                    Path expansion1 = Paths.get("/mnt/expansion1");
                    if (expansion1.toFile().isDirectory() && expansion1.toFile().list().length > 0) {
                        paths.add(expansion1);
                    }
                    Path expansion2 = Paths.get("/mnt/expansion2");
                    if (expansion2.toFile().isDirectory() && expansion2.toFile().list().length > 0) {
                        paths.add(expansion2);
                    }
                }
                //N1Plus
                else if (SongKong.songKong.config.isN1New()) {
                    Path expansion1 = Paths.get("/mnt/expansion1");
                    Path expansion1Sub = Paths.get("/mnt/expansion1/Expansion");
                    if (expansion1Sub.toFile().isDirectory() && expansion1Sub.toFile().list().length > 0) {
                        paths.add(expansion1);
                    }
                    Path expansion2 = Paths.get("/mnt/expansion2");
                    Path expansion2Sub = Paths.get("/mnt/expansion2/Expansion2");
                    if (expansion2Sub.toFile().isDirectory() && expansion2Sub.toFile().list().length > 0) {
                        paths.add(expansion2);
                    }
                }

                RemoteUICreateFolderTree cft = new RemoteUICreateFolderTree(paths, true, startFolder);
                String treeData = cft.start(1);
                return treeData;
            } else if (SongKong.songKong.config.isSonicTransporter()) {
                List<Path> paths = new ArrayList<>();
                paths.add(Paths.get("/storage"));
                RemoteUICreateFolderTree cft = new RemoteUICreateFolderTree(paths, true, startFolder);
                String treeData = cft.start(1);
                return treeData;
            } else {
                RemoteUICreateFolderTree cft = new RemoteUICreateFolderTree(null, true, startFolder);
                String treeData = cft.start(1);
                return treeData;
            }
        } else {
            RemoteUICreateFolderTree cft = new RemoteUICreateFolderTree(Collections.singletonList(Paths.get(request.queryParams("id"))), false, startFolder);
            String treeData = cft.start(1);
            return treeData;
        }
    }
}
