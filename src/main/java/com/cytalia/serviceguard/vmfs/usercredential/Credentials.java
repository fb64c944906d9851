/*
 * JAXB model of a UserCredentials root element holding a list of passwordentry elements, each
 * mapped to Users.
 */
package com.cytalia.serviceguard.vmfs.usercredential;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "UserCredentials")

public class Credentials {

    @XmlElement(name = "passwordentry", type = Users.class)
    List<Users> userList;

    public void setUserList(List<Users> userList) {
        this.userList = userList;
    }

    /**
     * userList must already be set or unmarshalled, since appending to a null list throws.
     */
    public void addUserList(Users userObj) {
        this.userList.add(userObj);
    }

    public List getUserList() {
        return this.userList;
    }
}
