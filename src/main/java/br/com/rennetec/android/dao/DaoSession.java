/*
 * Builds one database session that owns a DAO for each of three entity types. The constructor
 * clones each shared config from the map and gives the clone an identity scope of the requested
 * type. It then builds the DAO on that clone and registers the DAO against its entity class. clear
 * empties all three scopes, and the getters hand out the DAOs built here.
 */
package br.com.rennetec.android.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Session-owned clones whose identity scopes hold this session's cached entities.
     */
    private final DaoConfig favoritesDaoConfig;
    private final DaoConfig ecard_nowDaoConfig;
    private final DaoConfig notificationsDaoConfig;

    private final favoritesDao favoritesDao;
    private final ecard_nowDao ecard_nowDao;
    private final notificationsDao notificationsDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up here private to this session, so the configs in
        // the map are not changed. A map with no favoritesDao entry makes get return null, and the
        // clone call then throws NullPointerException.
        favoritesDaoConfig = daoConfigMap.get(favoritesDao.class).clone();
        favoritesDaoConfig.initIdentityScope(type);

        ecard_nowDaoConfig = daoConfigMap.get(ecard_nowDao.class).clone();
        ecard_nowDaoConfig.initIdentityScope(type);

        notificationsDaoConfig = daoConfigMap.get(notificationsDao.class).clone();
        notificationsDaoConfig.initIdentityScope(type);

        // The configs must already carry their identity scopes, since each DAO is built on its
        // config.
        favoritesDao = new favoritesDao(favoritesDaoConfig, this);
        ecard_nowDao = new ecard_nowDao(ecard_nowDaoConfig, this);
        notificationsDao = new notificationsDao(notificationsDaoConfig, this);

        // Maps each entity class to its DAO in the base session, so calls keyed by entity class
        // reach the right DAO.
        registerDao(favorites.class, favoritesDao);
        registerDao(ecard_now.class, ecard_nowDao);
        registerDao(notifications.class, notificationsDao);
    }
    
    /**
     * Drops cached entities from the three identity scopes only; rows in the database are left as
     * they are.
     */
    public void clear() {
        favoritesDaoConfig.getIdentityScope().clear();
        ecard_nowDaoConfig.getIdentityScope().clear();
        notificationsDaoConfig.getIdentityScope().clear();
    }

    public favoritesDao getFavoritesDao() {
        return favoritesDao;
    }

    public ecard_nowDao getEcard_nowDao() {
        return ecard_nowDao;
    }

    public notificationsDao getNotificationsDao() {
        return notificationsDao;
    }

}
