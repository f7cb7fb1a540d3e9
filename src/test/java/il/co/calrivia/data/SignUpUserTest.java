/*
 * Checks that a sign-up user written with Java serialization and read back keeps its email and the
 * city id set on its nested edit user, so both it and that nested object must be serializable.
 */
package il.co.calrivia.data;

import static org.junit.Assert.assertEquals;

import il.co.calrivia.fragments.BaseSignUpFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class SignUpUserTest {

    @Test
    public void signUpDetailsPassThroughSerialization() throws Exception {
        SignUpUser user = new SignUpUser(BaseSignUpFragment.RegistrationTypeEnum.EMAIL, "Dana", "Levi", "0501234567",
                "participant1@study.test", 0, "study1", false, true);
        // The city id is set after construction, so the nested object's own state is covered too.
        user.getEditUser().setCityId("5");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(user);

        SignUpUser read = (SignUpUser) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("participant1@study.test", read.getEmail());
        assertEquals("5", read.getEditUser().getCityId());
    }
}
