/*
 * Shows a chat as a plain list of message texts read from the Realtime Database node named by the
 * stored trip id. The listener is added in onCreate and removed in onDestroy. Each change delivers
 * the whole node, so the list is rebuilt from scratch every time.
 */
package com.elluminati.eber;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elluminati.eber.models.datamodels.Message;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mozserver.taximarcelo.R;

import utils.PreferenceHelper;

/**
 * Lists the messages of the trip's Realtime Database node (the child named by the trip id).
 */
public class ChatActivity extends AppCompatActivity implements ValueEventListener {

    private ArrayAdapter<String> messageAdapter;
    private DatabaseReference chatRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Toolbar toolbar = findViewById(R.id.toolbarTitled);
        toolbar.setTitle(R.string.text_chat);
        toolbar.setNavigationOnClickListener(v -> finish());
        messageAdapter = new ArrayAdapter<>(this, R.layout.item_text);
        ((ListView) findViewById(R.id.lvChatMessages)).setAdapter(messageAdapter);
        // The trip id is read only once, so a trip change while this screen is open does not move
        // the listener to another node.
        chatRef = FirebaseDatabase.getInstance().getReference().child(new PreferenceHelper(this).getTripId());
        // A value listener fires first with the current contents and then again after every change
        // under the node.
        chatRef.addValueEventListener(this);
    }

    @Override
    protected void onDestroy() {
        // Matches the add in onCreate; without it the database client would keep this activity
        // reachable and keep filling a dead adapter.
        chatRef.removeEventListener(this);
        super.onDestroy();
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Cleared first because each snapshot holds every message; appending without clearing
        // would repeat the older messages on each update.
        messageAdapter.clear();
        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            Message message = snapshot.getValue(Message.class);
            // A child with no value gives null and is skipped.
            if (message != null) {
                messageAdapter.add(message.getMessage());
            }
        }
    }

    /**
     * On a cancelled read the list keeps whatever it showed last.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
