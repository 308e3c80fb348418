/*
 * JPA repository for Font records. It runs JPQL queries through the container-injected
 * EntityManager to look fonts up by identifier or PostScript name, and it persists new ones.
 */
package com.dalveza.dao;

import com.dalveza.domain.Font;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.stereotype.Repository;

/**
 *
 * The purpose of this class is to provide a way to persist and retrieve
 * instances of the Font class from the database.
 *
 */
@Repository
public class FontPropertiesDao implements FontPropertiesDaoInterface{

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public List<Font> findFontsByFontSenseIds(List<Long> fontSenseIds) {
        // Fonts whose id has no row are simply absent from the result, so the list length need not
        // match the input.
        Query query = entityManager.createQuery("SELECT f FROM Font f WHERE f.fontSenseId in (:ids)");
        query.setParameter("ids", fontSenseIds);
        List<Font> fonts = query.getResultList();

        return fonts;
    }

    @Override
    public Font findFontByFontSenseId(Long fontSenseId) {
        Query query = entityManager.createQuery("SELECT f FROM Font f WHERE f.fontSenseId = :id");
        query.setParameter("id", fontSenseId);
        // getSingleResult throws NoResultException when no font matches and
        // NonUniqueResultException when several do. Neither is caught here, so callers see them
        // directly.
        return (Font) query.getSingleResult();
    }

    @Override
     public Font findFontByPostScriptName(String postScriptName) {
        Query query = entityManager.createQuery("SELECT f FROM Font f WHERE f.postScriptName = :name");
        query.setParameter("name", postScriptName);
        return (Font) query.getSingleResult();
    }

    @Override
    public void saveFontProperties(Font font) {
        entityManager.persist(font);
    }

    public void setEntityManager(EntityManager em) {
        this.entityManager = em;
    }

}
