/*
 * Declares Session persistence: insert returning a row id, lookup by id or title, listing,
 * deletion and update.
 */
package app.forecast;

import app.weather.Session;

import java.util.List;

public interface SessionDao {
    long insert(Session session);
    public Session findById(long id);
    public List<Session> getAll();
    public Session findByTitle(String t);
    public void delete(Session session);
    public void update(Session session);
}
