/*
 * Stand-in for java.security.acl.Group, which JDK 17 no longer has. The main code compiles
 * against the Java 8 API; at run time this interface is put on the boot class path
 * (-Xbootclasspath/a:target/boot-classes) for the JBoss login modules and picketbox.
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface Group extends Principal {

    boolean addMember(Principal user);

    boolean removeMember(Principal user);

    boolean isMember(Principal member);

    Enumeration<? extends Principal> members();
}
