/*
 * Loads and changes user and authority rows, keyed by employee id, through Spring JDBC operation
 * objects. JdbcDaoSupport calls initDao once the data source is set. initDao compiles two
 * row-mapping queries and four parameterised statements, which the public methods then reuse;
 * calling a method before that fails on a null field. Lookups return the first mapped row or null,
 * updates bind bean fields in placeholder order, and delete removes the authority row before the
 * user row.
 */
package com.zenrador.profile.ide.browser.logon;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.object.MappingSqlQuery;
import org.springframework.jdbc.object.SqlUpdate;

/**
 * UserManager over the users and authorities tables; builds its Spring JDBC operation objects
 * once in initDao, after the data source is set.
 */
public class UserManagerSpring extends JdbcDaoSupport implements UserManager {

    private UserQuery userQuery;
    private AuthorityQuery authorityQuery;
    private SqlUpdate userUpdate;
    private SqlUpdate authorityUpdate;
    private SqlUpdate authorityDelete;
    private SqlUpdate userDelete;

    protected void initDao() throws Exception {
        DataSource ds = getDataSource();
        this.userQuery = new UserQuery(ds);
        this.authorityQuery = new AuthorityQuery(ds);
        // The values bind in this order: password, enabled as INTEGER, first name, last name,
        // email, phone, and then employee_id for the WHERE clause. updateUser passes them in the
        // same order.
        this.userUpdate = update(ds, "UPDATE users SET password = ?, enabled = ?, first_name = ?, last_name = ?, email = ?, phone = ? WHERE employee_id = ?",
                new int[] { Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR });
        this.authorityUpdate = update(ds, "UPDATE authorities SET role = ?, access_right = ? WHERE employee_id = ?",
                new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR });
        this.authorityDelete = update(ds, "DELETE FROM authorities WHERE employee_id = ?", new int[] { Types.VARCHAR });
        this.userDelete = update(ds, "DELETE FROM users WHERE employee_id = ?", new int[] { Types.VARCHAR });
    }

    /**
     * compile fixes the SQL and parameter types once, and the object is then reused for every
     * call.
     */
    private static SqlUpdate update(DataSource ds, String sql, int[] types) {
        SqlUpdate update = new SqlUpdate(ds, sql, types);
        update.compile();
        return update;
    }

    protected class UserQuery extends MappingSqlQuery {
        protected UserQuery(DataSource ds) {
            // mapRow reads columns by name, so the order of this select list does not matter.
            super(ds, "SELECT employee_id, password, enabled, first_name, last_name, email, phone FROM users WHERE employee_id = ?");
            declareParameter(new SqlParameter(Types.VARCHAR));
            compile();
        }

        protected Object mapRow(ResultSet rs, int rownum) throws SQLException {
            User user = new User();
            user.setEmployee_id(rs.getString("employee_id"));
            user.setPassword(rs.getString("password"));
            user.setIsEnabled(rs.getInt("enabled"));
            user.setFirst_name(rs.getString("first_name"));
            user.setLast_name(rs.getString("last_name"));
            user.setEmail(rs.getString("email"));
            user.setPhone(rs.getString("phone"));
            return user;
        }
    }

    protected class AuthorityQuery extends MappingSqlQuery {
        protected AuthorityQuery(DataSource ds) {
            super(ds, "SELECT employee_id, role, access_right FROM authorities WHERE employee_id = ?");
            declareParameter(new SqlParameter(Types.VARCHAR));
            compile();
        }

        protected Object mapRow(ResultSet rs, int rownum) throws SQLException {
            Authority authority = new Authority();
            authority.setEmployee_id(rs.getString("employee_id"));
            authority.setRole(rs.getString("role"));
            authority.setAccess_right(rs.getString("access_right"));
            return authority;
        }
    }

    public User getUserByEmployeeId(String employee_id) {
        // execute binds the id to the single VARCHAR parameter and returns every mapped row, and
        // first keeps only one of them.
        return (User) first(this.userQuery.execute(new Object[] { employee_id }));
    }

    public Authority getAuthorityByEmployeeId(String employee_id) {
        return (Authority) first(this.authorityQuery.execute(new Object[] { employee_id }));
    }

    public void updateUser(User user) {
        // Integer.valueOf boxes the int so it can sit in the Object array. The row count is
        // ignored, so an id that matches no row changes nothing and raises no error.
        this.userUpdate.update(new Object[] { user.getPassword(), Integer.valueOf(user.getIsEnabled()), user.getFirst_name(),
                user.getLast_name(), user.getEmail(), user.getPhone(), user.getEmployee_id() });
    }

    public void updateAuthority(Authority authority) {
        this.authorityUpdate.update(new Object[] { authority.getRole(), authority.getAccess_right(), authority.getEmployee_id() });
    }

    /**
     * Two separate statements run in turn, authorities and then users; an id with no rows in
     * either table changes nothing.
     */
    public void delete(String employee_id) {
        this.authorityDelete.update(new Object[] { employee_id });
        this.userDelete.update(new Object[] { employee_id });
    }

    /**
     * An empty result gives null, which is how the getters answer an unknown id; with several
     * rows, all but the first are dropped.
     */
    private static Object first(List rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }
}
