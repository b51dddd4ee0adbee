package com.bravaza.songkong.server.fs;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * A node structure representing a hierarchical file system structure,
 * allowing construction from one or more paths and optional collapsing of single-child roots.
 */
public class PathWalker
{
    /**
     * Root node of tree
     */
    private Node root = new Node();

    /**
     * @return root node
     */
    public Node getRoot() {
        return root;
    }

    /**
     * @param root new root node
     */
    public void setRoot(Node root)
    {
        this.root = root;
    }

    /**
     * Class representing a node within the tree
     */
    public static class Node
    {
        /**
         * Children
         */
        public Map<String, Node> children = new TreeMap<String,Node>();

        /**
         * Parent
         */
        private Node parent;

        /**
         * FullPath
         */
        private Path fullPath;

        /**
         * Number of files within this folder and its descendants
         */
        private int fileCount;

        /**
         * @return parent
         */
        public Node getParent() {
            return parent;
        }

        /**
         * Create node
         */
        public Node() {
        }

        /**
         * Create
         *
         * @param parent
         * @param fullPath
         */
        private Node(Node parent, Path fullPath)
        {
            this.parent = parent;
            this.fullPath = fullPath;
        }

        /**
         * Adds a child node if it doesn't already exist
         *
         * @param childPath the full path to the child
         * @param name the segment name
         * @return the existing or newly created child node
         */
        public Node addChild(Path childPath, String name) {
            // A duplicate name returns the existing node and keeps the path it was first created
            // with.
            Node n = this.children.get(name);
            if (n != null) {
                return n;
            }
            n = new Node(this, childPath);
            this.children.put(name, n);
            return n;
        }

        /**
         * @return unmodifiable view of children mapped by name
         */
        public Map<String, Node> getChildren() {
            // This is a read-only view, but the public children field can still be changed
            // directly.
            return Collections.unmodifiableMap(this.children);
        }

        /**
         * @return full path of this node
         */
        public Path getFullPath() {
            return this.fullPath;
        }

        /**
         * @return the file count
         */
        public int getFileCount() {
            return fileCount;
        }


        /**
         * Set file count
         * @param fileCount
         */
        public void setFileCount(int fileCount)
        {
            this.fileCount = fileCount;
        }

        public void addFileCount(int fileCount)
        {
            this.fileCount+=fileCount;
        }
    }

    /**
     * Add an absolute path to the tree.
     *
     * @param path absolute path to add
     */
    public void addPath(Path path, int fileCount)
    {
        if (!path.isAbsolute()) {
            throw new IllegalArgumentException("Path must be absolute: " + path);
        }

        Path rootPath = path.getRoot();
        if (rootPath == null) {
            throw new IllegalStateException("Path root unexpectedly null: " + path);
        }

        // The tree root is a placeholder with no path. Its children are keyed by the path's root
        // string, so paths on different drives or file-system roots get separate branches.
        Node node = root.addChild(rootPath, rootPath.toString());
        Path current = rootPath;
        // Builds each segment's full path step by step. For example, /a/b creates or reuses "/"
        // (path /), then "a" (/a), then "b" (/a/b).
        for (int i = 0; i < path.getNameCount(); i++) {
            String part = path.getName(i).toString();
            current = current.resolve(part);
            node = node.addChild(current, part);
        }
        // The last node's count is replaced, but every ancestor, including the placeholder root,
        // has the count added. For example, adding /a/b with 3 and then /a/c with 2 gives /a, "/"
        // and root a count of 5.
        if(fileCount > 0)
        {
            node.setFileCount(fileCount);
            Node p = node.parent;
            while (p != null)
            {
                p.addFileCount(fileCount);
                p = p.parent;
            }
        }
    }

    /**
     * Add an absolute path
     *
     * @param path
     */
    public void addPath(Path path)
    {
        addPath(path, 0);
    }

    /**
     * If a root has a single child, replace the root's children with the descendant
     * that contains the desired structure. The new nodes' parents are set to the tree root.
     * <p>Rebuilding the root's children map ensures keys reflect node full paths.</p>
     */
    public void collapseSingleChildRoots()
    {
        Map<String, Node> newChildren = new TreeMap<String, Node>();
        for (Node driveRoot : root.children.values()) {
            Node collapsed = collapseDown(driveRoot);
            // After collapsing, the key is the kept node's full path, not its segment name.
            String key = collapsed.getFullPath().toString();
            // reattach to real root
            collapsed.parent = root;
            newChildren.put(key, collapsed);
        }
        // The new map is built separately first because the loop iterates root.children.
        root.children.clear();
        root.children.putAll(newChildren);
    }

    /**
     * Descend while node has exactly one child and return deepest node.
     */
    private Node collapseDown(Node node)
    {
        Node current = node;
        // Stops at a leaf or at a node that branches. A lone path /a/b/c collapses to the leaf c,
        // and its count still includes everything below it.
        while (current.children.size() == 1) {
            current = current.children.values().iterator().next();
        }
        return current;
    }
}
