/*
 * Builds the JavaScript strings that the web view evaluates against the loaded page, each one
 * assembled anew from a StringBuilder on every call. The login check reports to the HTMLOUT
 * bridge, and the two deletion scripts run as a chain: getCleanActivityCode opens a menu and calls
 * back after 1000 ms, and openSecondDialogCode then finishes the steps on timers.
 */
package ca.fenvomex.atlys.webview;

//This class is responsible for containing and returning the JavaScript code used to interact with the "My Activity" page on Google.
public class JavascriptCode {

    public static String getLoginCheckJavascript(){
        StringBuilder javascript = new StringBuilder(); // initialize a new StringBuilder object to store the JavaScript code
        javascript.append("var allCode = document.body.innerHTML;");
        // The test is an exact substring match on the HTML, so any change in attribute order or
        // values makes it false and no callback fires.
        javascript.append("var notSignedIn = allCode.includes('<a class=\"WpHeLc\" href=\"https://accounts.google.com/ServiceLogin?hl=en-US&amp;continue=https://myactivity.google.com/?continue%3Dhttps://myactivity.google.com/myactivity\" aria-label=\"Sign In\" jsname=\"hSRGPd\"></a>');");
        javascript.append("if(notSignedIn){");
        javascript.append("window.HTMLOUT.userNotSignedIn();");
        javascript.append("}");
        javascript.append("var allCode2 = document.body.innerHTML;");
        // This check is independent of the first one, so the page may trigger both bridge methods,
        // one of them, or neither.
        javascript.append("var notSignedOut = allCode2.includes('<a class=\"gb_Fb gb_5f gb_dg gb_Ne gb_Vc\" id=\"gb_71\" href=\"https://accounts.google.com/Logout\" target=\"_top\">');");
        javascript.append("if(notSignedOut){");
        javascript.append("window.HTMLOUT.userSignedIn();");
        javascript.append("}");
        return javascript.toString(); // return the JavaScript code as a string
    }

    public static String getCleanActivityCode(){
        StringBuilder javascript = new StringBuilder();
        javascript.append("function getElementByXpath(path) {");
        // Returns the first node in document order that matches path, or null when nothing
        // matches.
        javascript.append("return document.evaluate(path, document, null, XPathResult.FIRST_ORDERED_NODE_TYPE, null).singleNodeValue;");
        javascript.append("}");
        javascript.append("var menuBtn = getElementByXpath('//*[@id=\"yDmH0d\"]/c-wiz/div/div[2]/c-wiz[1]/div/div/div[1]/div[4]/div/div[1]/button');");
        // If the path matches nothing, menuBtn is null and this line throws, ending the script
        // before firstDialogOpened is scheduled.
        javascript.append("menuBtn.click();");
        javascript.append("var deleteActivityBy = getElementByXpath('//*[@id=\"yDmH0d\"]/c-wiz/div[1]/div[2]/c-wiz[1]/div/div/div[1]/div[4]/div/div[2]/div/ul/div[2]/li[1]');");
        // The item gets a bubbling mousedown then mouseup rather than click(), so handlers on its
        // ancestors also receive both events.
        javascript.append("deleteActivityBy.dispatchEvent(new Event('mousedown', { 'bubbles': true }));");
        javascript.append("deleteActivityBy.dispatchEvent(new Event('mouseup', { 'bubbles': true }));");
        javascript.append("setTimeout(function(){");
        javascript.append("window.HTMLOUT.firstDialogOpened();");
        javascript.append("},1000);");
        return javascript.toString();
    }

    public static String openSecondDialogCode(){
        StringBuilder javascript = new StringBuilder();
        // getElementByXpath is the function declared by getCleanActivityCode, so this line throws
        // unless that script already ran in the same page.
        javascript.append("var always = getElementByXpath('//*[@id=\"yDmH0d\"]/div[7]/div/div[2]/span/div[2]/div/c-wiz/div/div[2]/ul/li[3]');");
        javascript.append("always.dispatchEvent(new Event('mousedown', { 'bubbles': true }));");
        javascript.append("always.dispatchEvent(new Event('mouseup', { 'bubbles': true }));");
        // The delete click fires after 2000 ms, and the OK click 2000 ms later, once the
        // confirmation dialog it opens has had time to appear. The deletion is reported after the
        // OK click.
        javascript.append("setTimeout(function(){");
        javascript.append("var deleteBtn = getElementByXpath('//*[@id=\"yDmH0d\"]/div[7]/div/div[2]/span/div[2]/div[1]/c-wiz/div/div[3]/div/div[2]/button');");
        javascript.append("deleteBtn.click();");
        javascript.append("},2000);");
        javascript.append("setTimeout(function(){");
        javascript.append("var okBtn = getElementByXpath('//*[@id=\"yDmH0d\"]/div[7]/div/div[2]/span/div[2]/div/c-wiz/div/div[3]/div/div/button');");
        javascript.append("okBtn.click();");
        javascript.append("window.HTMLOUT.activityDeleted();");
        javascript.append("},4000);");
        return javascript.toString();
    }
}
