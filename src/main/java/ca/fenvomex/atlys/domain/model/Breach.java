/*
 * Holds one breach record as plain data: public fields whose names start with a capital letter,
 * each paired with a getter and setter that read or write it directly with no checks.
 * BreachDetailsOverlay reads it only through the getters and turns each value into a line of text.
 * The five flags start false, while the dates, strings and array start null, so a consumer must
 * cope with any of them being unset.
 */
package ca.fenvomex.atlys.domain.model;

import org.joda.time.DateTime;

import java.util.Date;

public class Breach {

    public String Name;
    public String Title;
    public String Domain;
    /**
     * Formatted as month and year by the details overlay; left null, it makes that line throw and
     * stay blank.
     */
    public Date BreachDate;
    /**
     * Unlike BreachDate, these two are DateTime; the details overlay formats the result of toDate() on them,
     * not the field itself.
     */
    public DateTime AddedDate;
    public DateTime ModifiedDate;
    /**
     * An int, so its range tops out at 2147483647; the overlay prints it with locale digit
     * grouping.
     */
    public int PwnCount;
    /**
     * Inserted into the details overlay as HTML, so its markup renders there and its links become
     * clickable.
     */
    public String Description;
    /**
     * Joined with ", " for display; an empty array shows an empty list.
     */
    public String[] DataClasses;
    /**
     * Passed to the overlay's background download as the URL string to fetch.
     */
    public String LogoPath;
    public boolean IsVerified = false;
    public boolean IsFabricated = false;
    public boolean IsSpamList = false;
    public boolean IsSensitive = false;
    public boolean IsRetired = false;

    public Breach() {
    }

    public DateTime getAddedDate() {
        return AddedDate;
    }

    public Date getBreachDate() {
        return BreachDate;
    }

    public String[] getDataClasses() {
        return DataClasses;
    }

    public String getDescription() {
        return Description;
    }

    public String getDomain() {
        return Domain;
    }

    public String getLogoPath() {
        return LogoPath;
    }

    public DateTime getModifiedDate() {
        return ModifiedDate;
    }

    public String getName() {
        return Name;
    }

    public int getPwnCount() {
        return PwnCount;
    }

    public String getTitle() {
        return Title;
    }

    public boolean isFabricated() {
        return IsFabricated;
    }

    public boolean isRetired() {
        return IsRetired;
    }

    public boolean isSensitive() {
        return IsSensitive;
    }

    public boolean isSpamList() {
        return IsSpamList;
    }

    public boolean isVerified() {
        return IsVerified;
    }

    public void setAddedDate(DateTime addedDate) {
        AddedDate = addedDate;
    }

    public void setBreachDate(Date breachDate) {
        BreachDate = breachDate;
    }

    public void setDataClasses(String[] dataClasses) {
        DataClasses = dataClasses;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setDomain(String domain) {
        Domain = domain;
    }

    public void setFabricated(boolean fabricated) {
        IsFabricated = fabricated;
    }

    public void setLogoPath(String logoPath) {
        LogoPath = logoPath;
    }

    public void setModifiedDate(DateTime modifiedDate) {
        ModifiedDate = modifiedDate;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPwnCount(int pwnCount) {
        PwnCount = pwnCount;
    }

    public void setRetired(boolean retired) {
        IsRetired = retired;
    }

    public void setSensitive(boolean sensitive) {
        IsSensitive = sensitive;
    }

    public void setSpamList(boolean spamList) {
        IsSpamList = spamList;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setVerified(boolean verified) {
        IsVerified = verified;
    }
}
