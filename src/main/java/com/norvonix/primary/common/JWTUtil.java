/*
 * Builds a JWT signed with HS256 that carries the given claims and a four-hour expiry. It then
 * parses the token back with the same key before returning the compact string.
 */
package com.norvonix.primary.common;

import com.norvonix.primary.common.util.Base64;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;

import java.util.Date;
import java.util.Map;

public class JWTUtil {
    private final static String key = "auth_secret";

    /**
     * 生成认证所用Token
     *
     * @param hashMap
     * @return
     */
    public static String JWTGerate(Map<String, Object> hashMap) {
        String compactJws = null;
        // The same keyBase value both signs the token and verifies it in the parse step, so the
        // two must stay identical.
        String keyBase = Base64.encode("".getBytes());
        // 1000 * 60 * 60 * 4 = 14,400,000 ms, so the token expires four hours after it is created.
        Date exp = new Date(System.currentTimeMillis() + (1000 * 60 * 60 * 4));//设置Token时间为4h
        // A signature or expiry failure from the parse is only printed, and the token that was
        // already built is still returned; exceptions of other types propagate to the caller.
        try {
            compactJws = Jwts.builder()
                    .addClaims(hashMap) //设置token所带的键值信息
                    .setHeaderParam("", "")//设置头信息
                    .signWith(SignatureAlgorithm.HS256, keyBase)//设置加密方式，使用的密钥
                    .setExpiration(exp)//设置过期时间
                    .compact();//拼接字符串
            //解码
            Jwts.parser()                                                     //得到DefaultJwtParser
                    .setSigningKey(keyBase)                 //设置签名的秘钥
                    .parseClaimsJws(compactJws);
        } catch (SignatureException e) {
            e.printStackTrace();
        } catch (ExpiredJwtException e) {
            e.printStackTrace();
        }

        return compactJws;
    }
}
