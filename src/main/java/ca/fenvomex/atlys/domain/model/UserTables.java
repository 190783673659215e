/*
 * Holds one record about a table, keyed by id, with edit and permission flags and the time of its
 * last update.
 */
package ca.fenvomex.atlys.domain.model;

import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

public class UserTables {
    @PrimaryKey
    public String id = UUID.randomUUID().toString();
    public boolean edit = false;
    /**
     * Stays null until setLastUpdate is called.
     */
    public Date lastUpdate = null;
    public String tableId;
    public boolean permission = false;

    public UserTables() {
    }

    public String getId() {
        return id;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public boolean isEdit() {
        return edit;
    }

    public String getTableId() {
        return tableId;
    }
    public boolean isPermission() {
        return permission;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setPermission(boolean permission) {
        this.permission = permission;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

}
