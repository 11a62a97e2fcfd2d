/*
 * Document and folder rows are parsed from list JSON by Gson, then mutated in place by the UI.
 * download_auth, is_favorite and comment_totle can be overwritten after the first parse, and
 * onfold holds purely local state that the server never sends.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/** One row of DOCUMENT_LIST: a document or a folder (is_folder 1). */
public class Document_bean implements Serializable {
    private long documents_id;
    private long member_id;
    /**
     * Rows with the same folder_id share one parent folder.
     */
    private long folder_id; // the folder holding this row, 0 at the root
    private String dir_path;
    private String documents_name;
    private String member_name;
    private String last_update_member_name;
    private String last_update_time;
    private long file_size;
    private int file_read;
    /**
     * Gson creates rows through the no-arg constructor, so this initializer runs first and 1000
     * survives whenever the list JSON has no download_auth key.
     */
    private int download_auth = 1000; // 1000: not fetched yet from DOCUMENT_CONTENT
    private int is_favorite;
    private int comment_totle;
    private int is_folder;
    /**
     * Starts false for every parsed row unless the JSON happens to contain an onfold key.
     */
    private boolean onfold; // local: folder row opened in place

    /**
     * Gson uses this constructor, which is what lets the download_auth initializer take effect.
     */
    public Document_bean() {
    }

    /**
     * Parses a JSON array text into rows by field name; null input yields null instead of an empty
     * list.
     */
    public static List<Document_bean> str2List(String json) {
        return new Gson().fromJson(json, new TypeToken<List<Document_bean>>() {
        }.getType());
    }

    public long getDocuments_id() { return documents_id; }
    public long getMember_id() { return member_id; }
    public long getFolder_id() { return folder_id; }
    public String getDir_path() { return dir_path; }
    public String getDocuments_name() { return documents_name; }
    public String getMember_name() { return member_name; }
    public String getLast_update_member_name() { return last_update_member_name; }
    public String getLast_update_time() { return last_update_time; }
    public long getFile_size() { return file_size; }
    public int getFile_read() { return file_read; }
    public int getDownload_auth() { return download_auth; }
    /**
     * Replacing the 1000 marker with the fetched value tells later code the detail has been
     * loaded.
     */
    public void setDownload_auth(int download_auth) { this.download_auth = download_auth; }
    public int getIs_favorite() { return is_favorite; }
    public void setIs_favorite(int is_favorite) { this.is_favorite = is_favorite; }
    public int getComment_totle() { return comment_totle; }
    public void setComment_totle(int comment_totle) { this.comment_totle = comment_totle; }
    public int getIs_folder() { return is_folder; }
    public boolean isOnfold() { return onfold; }
    /**
     * Toggled locally to track whether a folder row is shown opened.
     */
    public void setOnfold(boolean onfold) { this.onfold = onfold; }
}
