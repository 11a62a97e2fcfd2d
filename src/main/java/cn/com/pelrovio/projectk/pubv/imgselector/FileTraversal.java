/*
 * Pairs one folder's name with the list of its image paths and makes the pair Parcelable, so it
 * can travel in an Intent extra. The parcel holds the name and then the list, and createFromParcel
 * reads them back in that same order.
 */
package cn.com.pelrovio.projectk.pubv.imgselector;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** One image folder: its name and the absolute paths of its images. */
public class FileTraversal implements Parcelable {
	public String filename;
	/**
	 * This list is non-null from construction, and createFromParcel fills this same list in place.
	 */
	public List<String> filecontent = new ArrayList<String>();

	public FileTraversal() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel exactly, or the list data would be read as
		// the name.
		dest.writeString(filename);
		dest.writeStringList(filecontent);
	}

	public static final Parcelable.Creator<FileTraversal> CREATOR = new Parcelable.Creator<FileTraversal>() {
		@Override
		public FileTraversal createFromParcel(Parcel source) {
			FileTraversal ft = new FileTraversal();
			ft.filename = source.readString();
			// readStringList appends into the existing empty list rather than replacing it.
			source.readStringList(ft.filecontent);
			return ft;
		}

		@Override
		public FileTraversal[] newArray(int size) {
			return new FileTraversal[size];
		}
	};
}
