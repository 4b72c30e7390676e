package com.dordanor.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Class in charge of review the content of a zip file for get them easily
 * 
 */
public class ZipFileManager {

	/**
	 * This object manage a tree struct for resources.
	 * 
	 */
	private static class DirectoryTree {

		/** Folder name **/
		String name;

		/** Folder children **/
		List<DirectoryTree> children;

		/** Folder parent **/
		private DirectoryTree parent;

		/**
		 * Class constructor with a name and no parent
		 * 
		 * @param name
		 */
		public DirectoryTree(String name) {
			this.name = name;
			setParent(null);
			children = new ArrayList<DirectoryTree>();
		}

		/**
		 * Class constructor with parameters
		 * 
		 * @param name
		 * @param parent
		 */
		public DirectoryTree(String name, DirectoryTree parent) {
			this.name = name;
			setParent(parent);
			children = new ArrayList<DirectoryTree>();
		}

		/**
		 * Retrieve the full path of this folder
		 * 
		 * @return
		 */
		public String getFullPath() {
			// Names are joined up to the root with "/", for example "tiles/15/3".
			return parent == null ? name : parent.getFullPath() + "/" + name;
		}

		/**
		 * Add all children by path
		 * 
		 * @param fullPath
		 */
		public void addChildrenByPath(String fullPath) {
			String[] path = fullPath.split("/");
			DirectoryTree dTreeItem = this;

			for (String itemName : path) {
				// A segment equal to the current node's name is skipped. This keeps the leading
				// root name from becoming its own child: with root "tiles", "tiles/15/3/" adds 15
				// and then 3 under it.
				if (!dTreeItem.name.equals(itemName)) {
					DirectoryTree item = null;
					for (DirectoryTree dtree : dTreeItem.children) {
						if (dtree.name.equals(itemName)) {
							item = dtree;
							break;
						}
					}
					if (item == null) {
						item = new DirectoryTree(itemName);
						// addChild sets the parent, which getFullPath relies on even though the
						// one-argument constructor leaves it null.
						dTreeItem.addChild(item);
					}
					dTreeItem = item;
				}
			}
		}

		/**
		 * Get a children by name
		 * 
		 * @param name
		 * @return
		 */
		public DirectoryTree getChildren(String name) {
			DirectoryTree dTreeItem = null;

			for (DirectoryTree dtree : children) {
				if (dtree.name.equals(name)) {
					dTreeItem = dtree;
					break;
				}
			}

			return dTreeItem;
		}

		/**
		 * Add a children
		 * 
		 * @param dtree
		 */
		public void addChild(DirectoryTree dtree) {
			dtree.setParent(this);
			this.children.add(dtree);
		}

		/**
		 * Add a child by name
		 * 
		 * @param name
		 */
		public void addChild(String name) {
			// Only this overload ignores duplicate names. addChild(DirectoryTree) always appends.
			if (getChildren(name) == null) {
				this.addChild(new DirectoryTree(name, this));
			}
		}

		/**
		 * Get all children a full path list by name of a given root folder
		 * 
		 * @param rootName
		 * @return
		 */
		public List<String> listChildrenFullPath(String rootName) {
			List<String> paths = new ArrayList<String>();

			boolean foundItem = false;

			// A direct child named rootName wins. Otherwise each subtree is searched in turn and
			// the first non-empty result is returned. The list is never null and is empty when
			// nothing matches.
			for (DirectoryTree dTree : children) {
				if (dTree.name.equals(rootName)) {
					listChildrenFullPath(paths, rootName, dTree);
					foundItem = true;
					break;
				}
			}

			if (!foundItem) {
				for (DirectoryTree dTree : children) {
					paths = dTree.listChildrenFullPath(rootName);
					if (paths != null && !paths.isEmpty()) {
						break;
					}
				}
			}

			return paths;
		}

		/**
		 * Get all children in a full path list by given root folder name and a
		 * tree item
		 * 
		 * @param paths
		 * @param rootPath
		 * @param dtreeItem
		 */
		private void listChildrenFullPath(List<String> paths, String rootPath,
				DirectoryTree dtreeItem) {
			if (dtreeItem != null) {
				for (DirectoryTree dTree : dtreeItem.children) {
					// Leaves add their own path and inner folders recurse. Each folder's path is
					// added after its contents, so the matched folder comes last.
					if (dTree.children.size() > 0) {
						listChildrenFullPath(paths, rootPath + "/" + dTree.name, dTree);
					} else {
						paths.add(dTree.getFullPath());
					}
				}
				paths.add(dtreeItem.getFullPath());
			}
		}

		/**
		 * Retrieve the tree parent element
		 * 
		 * @return
		 */
		public DirectoryTree getParent() {
			return parent;
		}

		/**
		 * @param parent
		 */
		public void setParent(DirectoryTree parent) {
			this.parent = parent;
		}

	}

	/**
	 * Zip content file
	 */
	private ZipFile zipFile;

	/**
	 * Tree content
	 */
	private DirectoryTree root;

	/**
	 * retrieve content file
	 */
	public ZipFile getZipFile() {
		return zipFile;
	}

	/**
	 * Class to handle any zip file easily
	 * 
	 * @param zipName
	 */
	public ZipFileManager(String zipName) {
		try {
			if (zipFile == null) {
				zipFile = new ZipFile(new File(zipName));
				Enumeration<? extends ZipEntry> e = zipFile.entries();
				while (e.hasMoreElements()) {
					ZipEntry entry = e.nextElement();
					if (entry.isDirectory()) {
						// The first directory entry becomes the root with every "/" removed, so
						// entry order matters. A zip without directory entries leaves root null.
						if (root == null) {
							root = new DirectoryTree(entry.getName().replace("/",
									""));
							Log.i("ZipManager1", entry.getName().replace("/", ""));
						} else {
							root.addChildrenByPath(entry.getName());
							Log.i("ZipManager2", entry.getName());
						}
					}
				}

			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retrieve a file by folder name
	 * 
	 * @param z
	 * @param filename
	 * @return
	 * @throws IOException
	 */
	public InputStream getFile(int z, String filename) throws IOException {
		InputStream inputsStream = null;
		// a zip that could not be read when the manager was built has no tree to look in
		if (root == null)
			throw new IOException("No folders read from the zip for " + filename);

		// z is matched as a decimal folder name, so z = 15 looks for a folder "15".
		List<String> fullpath = root.listChildrenFullPath(String.valueOf(z));

		for (String path : fullpath) {
			// Folders are tried in list order, and the first one holding the file wins. Null is
			// returned when none does.
			ZipEntry zipEntry = zipFile.getEntry(path + "/" + filename);
			if (zipEntry != null) {
				inputsStream = zipFile.getInputStream(zipEntry);
				break;
			}
		}

		return inputsStream;
	}
}
