/*
 * Pushes a settings answer through Gson into Cafe.saveToBase and reads back staff, rooms and
 * clients. Before the load, the login list starts with the seeded Администратор. The server's
 * first person (id 9) then takes over the seeded record with id 4 instead of arriving as id 9.
 * People with an empty login stay out of the login list. Rooms are matched by id, so room 1 is
 * updated and room 2 is added.
 */
package ru.norvilio.norvilio.waiter.models;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Загрузка настроек (Cafe.saveToBase): персонал для входа, залы и клиенты с сервера
@RunWith(RobolectricTestRunner.class)
public class SettingsDownloadTest {

    @Test
    public void staffRoomsAndClientsFromServer() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Администратор", Personal.getFromBaseListOperators(context).get(0).getLogin());

        String json = "{\"personals\":["
                + "{\"id\":9,\"login\":\"Админ\",\"password\":\"x\",\"post\":\"11\",\"lastName\":\"Петров\",\"parent\":1,\"isgroup\":0},"
                + "{\"id\":7,\"login\":\"Анна\",\"password\":\"y\",\"post\":\"2\",\"lastName\":\"Иванова\",\"phone\":\"+79001112233\",\"parent\":1},"
                + "{\"id\":8,\"login\":\"\",\"post\":\"\",\"lastName\":\"Поставщик\",\"parent\":2}],"
                + "\"rooms\":[{\"id\":1,\"name\":\"Зал\",\"numTables\":6},{\"id\":2,\"name\":\"Терраса\",\"numTables\":4}],"
                + "\"klients\":[{\"id\":10,\"name\":\"Сидоров\",\"phone\":\"+79005556677\",\"parent_id\":2,\"isgroup\":0,\"skidka_id\":0}],"
                + "\"sklads\":[],\"equipments\":[],\"skidkas\":[],\"markups\":[]}";
        new Gson().fromJson(json, Cafe.class).saveToBase(context);

        // администратор остается под id 4, в списке входа только сотрудники с логином
        ArrayList<Personal> operators = Personal.getFromBaseListOperators(context);
        // Only Админ and Анна have logins; person 8, whose login is empty, is stored but not
        // offered for login.
        assertEquals(2, operators.size());
        assertEquals("Админ", operators.get(0).getLogin());
        assertEquals(Integer.valueOf(4), operators.get(0).getId());
        assertEquals("Анна", operators.get(1).getLogin());
        assertEquals("Петров", new Personal().getFromBase(4, context).getLastName());
        assertEquals(Integer.valueOf(7), new Personal().getFromBaseByPhone("+79001112233", context).getId());
        // An unknown phone gives an object with a null id rather than null.
        assertEquals(null, new Personal().getFromBaseByPhone("+79990000000", context).getId());

        // зал 1 обновлен по rid, не задвоен; новый зал идет за ним
        ArrayList<Room> rooms = Room.getFromBaseList(context);
        assertEquals(2, rooms.size());
        // Room 1 now has the server's 6 tables, showing the existing row was updated, not copied.
        assertEquals(Integer.valueOf(6), rooms.get(0).getNumTables());
        assertEquals("Терраса", rooms.get(1).getName());
        assertEquals(Integer.valueOf(2), rooms.get(1).getId());

        Klient klient = new Klient().getFromBase(10, context);
        assertEquals("Сидоров", klient.getName());
        // The client arrives under parent 2 as sent by the server.
        assertEquals(1, Klient.getListByParent(context, 2).size());
    }
}
