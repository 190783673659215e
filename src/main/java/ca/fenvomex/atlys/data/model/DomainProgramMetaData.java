/*
 * Holds metadata for one program as a Realm-persisted object: its identity, insert, edit and
 * last-update dates, a room and user reference, a sync string, a name and code, string lists of
 * fields and nicknames, and send and receive dates. Each accessor reads or writes its field
 * directly, with no defaults or checks. On a new instance, every field other than id is null until
 * set.
 */
package ca.fenvomex.atlys.data.model;

import ca.fenvomex.atlys.data.utils.AutoMigration;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

public class DomainProgramMetaData
        extends RealmObject {
    
    /**
     * Primary key. The constructor fills it with a random UUID string, so separate instances get
     * distinct keys unless setId overrides them.
     */
    @PrimaryKey
    public String id;
    public Date   insert;
    public Date   edit;
    public String source;
    public Date   lastUpdate;
    public String roomID;
    public String sync;
    public String user;
    public Date   start;
    
    /**
     * The two list fields are the only members marked with AutoMigration.MigratedList, and each
     * names String as its element type.
     */
    @AutoMigration.MigratedList(listType = String.class)
    public RealmList <String> fields;
    
    @AutoMigration.MigratedList(listType = String.class)
    public RealmList <String> nicknames;
    public String             code;
    public String             programName;
    
    /**
     * receiveDate and sendDate are independent of insert, edit and lastUpdate; no method here sets
     * one from another.
     */
    public Date receiveDate;
    public Date sendDate;
    
    /**
     * Only id is given a value here. fields and nicknames start null, so getFields() or
     * getNicknames() returns null until setFields or setNicknames assigns a RealmList, and calling
     * add on that result before then throws NullPointerException.
     */
    public DomainProgramMetaData() {
        id = UUID.randomUUID()
                .toString();
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public Date getInsert() {
        return insert;
    }
    
    public void setInsert(Date insert) {
        this.insert = insert;
    }
    
    public Date getEdit() {
        return edit;
    }
    
    public void setEdit(Date edit) {
        this.edit = edit;
    }
    
    public String getSource() {
        return source;
    }
    
    public void setSource(String source) {
        this.source = source;
    }
    
    public Date getLastUpdate() {
        return lastUpdate;
    }
    
    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
    
    public RealmList <String> getFields() {
        return fields;
    }
    
    public void setFields(RealmList <String> fields) {
        this.fields = fields;
    }
    
    public String getUser() {
        return user;
    }
    
    public void setUser(String user) {
        this.user = user;
    }
    
    public String getRoomID() {
        return roomID;
    }
    
    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }
    
    public RealmList <String> getNicknames() {
        return nicknames;
    }
    
    public void setNicknames(RealmList <String> nicknames) {
        this.nicknames = nicknames;
    }
    
    public Date getStart() {
        return start;
    }
    
    public void setStart(Date start) {
        this.start = start;
    }
    
    public String getCode() {
        return code;
    }
    
    public void setCode(String code) {
        this.code = code;
    }
    
    public String getProgramName() {
        return programName;
    }
    
    public void setProgramName(String programName) {
        this.programName = programName;
    }
    
    public String getSync() {
        return sync;
    }
    
    public void setSync(String sync) {
        this.sync = sync;
    }
    
    public Date getReceiveDate() {
        return receiveDate;
    }
    
    public void setReceiveDate(Date receiveDate) {
        this.receiveDate = receiveDate;
    }
    
    public Date getSendDate() {
        return sendDate;
    }
    
    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }
}
