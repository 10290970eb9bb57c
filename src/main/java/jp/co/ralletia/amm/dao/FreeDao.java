/*
 * Registers an AbstractDao subclass as the Spring bean freeDao.
 */
package jp.co.ralletia.amm.dao;

import org.springframework.stereotype.Component;

@Component("freeDao")
public class FreeDao extends AbstractDao {
}
