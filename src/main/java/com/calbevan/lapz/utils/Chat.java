/*
 * Plain holder for one chat message: its text, date string and sender name, plus a flag telling
 * whether the current user wrote it. The two-argument constructor fills only the text and the
 * flag; the other fields stay null until their setters run.
 */
package com.calbevan.lapz.utils;

public  class Chat{
    private String date;
    private String message;
    private String fromName;

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    private boolean isMine;
    public Chat(String message, boolean isMine){
         this.message = message;
         this.isMine = isMine;
    }
    public Chat(){

    }
    public void setMessage(String message){
        this.message = message;
    }
    public String getMessage(){
        return message;
    }
    public void setIsMine(boolean isMine){
        this.isMine = isMine;
    }
    public boolean isMine(){
        return isMine;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
